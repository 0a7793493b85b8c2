/*
 * Checks the column page and the feature page against the backend. Each test opens the activity
 * with an "id" extra, waits until the recycler holds the expected rows, and then reads the header
 * texts. The column test also pages to the end and follows an article to NewsDetailActivity.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Intent;
import android.view.ViewGroup;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The column page NewsDetailActivity opens from its column banner, and a feature page. */
public class ColumnDetailTest extends AppTest {

    @Test
    public void columnListsItsArticlesAndPagesOn() {
        Intent intent = new Intent().putExtra("id", "1");
        ColumnDetailActivity activity = open(ColumnDetailActivity.class, intent);
        XRecyclerView list = activity.findViewById(R.id.recyclerview);
        // The header reports 22 articles while the first page shows 20. Two loadMore calls still
        // leave 22 rows, so the second call adds nothing once the list is exhausted.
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
        FeatureDetailActivity activity = open(FeatureDetailActivity.class, intent);
        // The feature with id "2" has 2 articles, and its title and description come from the same
        // load.
        waitFor(() -> rows((XRecyclerView) activity.findViewById(R.id.recyclerview)) == 2);
        assertEquals("科技前沿", text(activity, R.id.titleTxt));
        assertEquals("新技术新产品", text(activity, R.id.descriptionTxt));
    }
}
