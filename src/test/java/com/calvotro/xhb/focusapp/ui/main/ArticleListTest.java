/*
 * Checks the category list and the tag list. Each list is opened with its extras, its first page
 * is awaited, and then onLoadMore is called to fetch the next one. Counts and items are read
 * through the wrapped adapter, so the list's header and footer rows don't shift the numbers.
 */
package com.calvotro.xhb.focusapp.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.model.SearchResult;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The lists NewsDetailActivity opens from its category label and its keywords. */
public class ArticleListTest extends AppTest {

    private static ListAdapter adapter(Activity activity) {
        // Unwraps the HeaderViewListAdapter, so getCount() counts only data items and getItem(i)
        // indexes them directly.
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void categoryListsItsArticlesAndPagesOn() {
        Intent intent = new Intent().putExtra("id", "1").putExtra("title", "要闻");
        ChildTypeActivity activity = open(ChildTypeActivity.class, intent);
        waitFor(() -> adapter(activity).getCount() == 20);
        assertEquals("要闻", text(activity, R.id.titleTxt));
        assertEquals("城市公园春季开放时间调整", ((News) adapter(activity).getItem(0)).getTitle());
        activity.onLoadMore();
        // The second page of category "1" adds 2 articles, from 20 to 22, and index 21 is the last
        // of them.
        waitFor(() -> adapter(activity).getCount() == 22);
        assertEquals("要闻简报20", ((News) adapter(activity).getItem(21)).getTitle());
        XListView list = activity.findViewById(R.id.xListView1);
        // Position 1 is expected to open news id "1" in NewsDetailActivity.
        list.performItemClick(null, 1, 0);
        Intent next = waitForStarted(activity);
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("news_id"));
    }

    @Test
    public void tagListsItsArticlesAndPagesOn() {
        Intent intent = new Intent().putExtra("tagName", "新闻");
        TagDetailListActivity activity = open(TagDetailListActivity.class, intent);
        waitFor(() -> adapter(activity).getCount() == 20);
        assertEquals("新闻", text(activity, R.id.titleTxt));
        activity.onLoadMore();
        // The tag's second page adds 6 results (20 to 26), and index 24 is among them.
        waitFor(() -> adapter(activity).getCount() == 26);
        assertEquals("新一代手机芯片发布", ((SearchResult) adapter(activity).getItem(24)).getTitle());
    }
}
