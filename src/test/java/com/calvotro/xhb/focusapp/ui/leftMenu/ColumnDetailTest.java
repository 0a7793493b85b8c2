package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.calvotro.xhb.focusapp.ui.newsDetail.AuthorArticleTest.rows;
import static com.calvotro.xhb.focusapp.ui.newsDetail.AuthorArticleTest.loadMore;
import static org.junit.Assert.assertEquals;

/** The column page NewsDetailActivity opens from its column banner, and a feature page. */
public class ColumnDetailTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void columnListsItsArticlesAndPagesOn() {
        Intent intent = new Intent().putExtra("id", "1");
        ColumnDetailActivity activity = Robolectric.buildActivity(ColumnDetailActivity.class, intent).setup().get();
        XRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows(list) == 20);
        assertEquals("城市观察", text(activity, R.id.titleTxt));
        assertEquals("22篇文章", text(activity, R.id.articleCountTxt));
        loadMore(list);
        loadMore(list);
        assertEquals(22, rows(list));
        ((ViewGroup) list.getChildAt(0)).getChildAt(2).performClick();
        Intent next = waitForStarted(activity);
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("120", next.getStringExtra("news_id"));
    }

    @Test
    public void featureListsItsArticles() {
        Intent intent = new Intent().putExtra("id", "2");
        FeatureDetailActivity activity = Robolectric.buildActivity(FeatureDetailActivity.class, intent).setup().get();
        waitFor(() -> rows(activity.findViewById(R.id.recyclerview)) == 2);
        assertEquals("科技前沿", text(activity, R.id.titleTxt));
        assertEquals("新技术新产品", text(activity, R.id.descriptionTxt));
    }
}
