package com.calvotro.xhb.focusapp.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.model.SearchResult;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The lists NewsDetailActivity opens from its category label and its keywords. */
public class ArticleListTest extends AppTest {

    private static ListAdapter rows(Activity activity) {
        XListView list = activity.findViewById(R.id.xListView1);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void categoryListsItsArticlesAndPagesOn() {
        Intent intent = new Intent().putExtra("id", "1").putExtra("title", "要闻");
        ChildTypeActivity activity = Robolectric.buildActivity(ChildTypeActivity.class, intent).setup().get();
        waitFor(() -> rows(activity).getCount() == 20);
        assertEquals("要闻", ((TextView) activity.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals("城市公园春季开放时间调整", ((News) rows(activity).getItem(0)).getTitle());
        activity.onLoadMore();
        waitFor(() -> rows(activity).getCount() == 22);
        assertEquals("要闻简报20", ((News) rows(activity).getItem(21)).getTitle());
        XListView list = activity.findViewById(R.id.xListView1);
        list.performItemClick(null, 1, 0);
        Intent next = waitForStarted(activity);
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("news_id"));
    }

    @Test
    public void tagListsItsArticlesAndPagesOn() {
        Intent intent = new Intent().putExtra("tagName", "新闻");
        TagDetailListActivity activity = Robolectric.buildActivity(TagDetailListActivity.class, intent).setup().get();
        waitFor(() -> rows(activity).getCount() == 20);
        assertEquals("新闻", ((TextView) activity.findViewById(R.id.titleTxt)).getText().toString());
        activity.onLoadMore();
        waitFor(() -> rows(activity).getCount() == 26);
        assertEquals("新一代手机芯片发布", ((SearchResult) rows(activity).getItem(24)).getTitle());
    }
}
