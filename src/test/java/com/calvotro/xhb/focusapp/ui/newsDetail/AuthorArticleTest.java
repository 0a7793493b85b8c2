package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.my.OtherUserInfoActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The author page NewsDetailActivity opens from its author card, and following that author. */
public class AuthorArticleTest extends AppTest {

    /** The article rows the list shows. */
    public static int rows(XRecyclerView list) {
        ViewGroup items = (ViewGroup) list.getChildAt(0);
        int n = 0;
        for (int i = 0; i < items.getChildCount(); i++) {
            n += items.getChildAt(i).findViewById(R.id.normalLayout) != null ? 1 : 0;
        }
        return n;
    }

    /** Scrolls the list to its end, as the user does, and waits for the load it starts. */
    public static void loadMore(XRecyclerView list) {
        ViewGroup items = (ViewGroup) list.getChildAt(0);
        list.scrollTo(0, items.getHeight());
        View footer = items.getChildAt(items.getChildCount() - 1);
        waitFor(() -> footer.getVisibility() == View.GONE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void writerPageListsPagesOnAndFollows() {
        OtherArticle author = new OtherArticle();
        author.setId("2");
        author.setName("作者老李");
        Intent intent = new Intent().putExtra("type", "writer").putExtra("author article", author);
        AuthorArticleActivity activity = Robolectric.buildActivity(AuthorArticleActivity.class, intent).setup().get();
        XRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows(list) == 20);
        assertEquals("作者老李", text(activity, R.id.friendsNameTv));
        assertEquals("文章：23", text(activity, R.id.articleCountTv));
        loadMore(list);
        assertEquals(23, rows(list));
        loadMore(list);
        assertEquals(23, rows(list));

        activity.findViewById(R.id.friendsIcon).performClick();
        Intent next = waitForStarted(activity);
        assertEquals(OtherUserInfoActivity.class.getName(), next.getComponent().getClassName());
        MyApplication.getInstance().setUser(JsonUtil.toBean("{\"token\":\"token-reader\"}", User.class));
        OtherUserInfoActivity profile = Robolectric.buildActivity(OtherUserInfoActivity.class, next).setup().get();
        Button follow = profile.findViewById(R.id.followBtn);
        waitFor(() -> "作者老李".equals(text(profile, R.id.nicknameTxt)));
        assertEquals("关注", follow.getText().toString());
        int before = backend.store.table("follows").size();
        follow.performClick();
        waitFor(() -> "取消关注".equals(follow.getText().toString()));
        assertEquals(before + 1, backend.store.table("follows").size());
        follow.performClick();
        waitFor(() -> "关注".equals(follow.getText().toString()));
        assertEquals(before, backend.store.table("follows").size());
    }
}
