/*
 * Robolectric tests open the writer page that NewsDetailActivity uses for its author card, in both
 * its recycler and list versions. The tests page through its articles, open the author's profile,
 * and follow then unfollow through that profile while checking the backend's follows table.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.content.Intent;
import android.widget.Button;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.my.OtherUserInfoActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The author page NewsDetailActivity opens from its author card, and following that author. */
public class AuthorArticleTest extends AppTest {

    /**
     * Builds the launch intent with type "writer" and an OtherArticle carrying author id "2" and
     * the name, under the key "author article".
     */
    private static Intent writer() {
        OtherArticle author = new OtherArticle();
        author.setId("2");
        author.setName("作者老李");
        return new Intent().putExtra("type", "writer").putExtra("author article", author);
    }

    @Test
    public void writerPageListsPagesOnAndFollows() {
        AuthorArticleActivity activity = open(AuthorArticleActivity.class, writer());
        XRecyclerView list = activity.findViewById(R.id.recyclerview);
        // The first page holds 20 articles while the count shows 23. One loadMore adds the
        // remaining 3, and a second adds nothing.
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
        // A user holding only a token is enough for following to go through instead of opening
        // login.
        MyApplication.getInstance().setUser(JsonUtil.toBean("{\"token\":\"token-reader\"}", User.class));
        OtherUserInfoActivity profile = open(OtherUserInfoActivity.class, next);
        Button follow = profile.findViewById(R.id.followBtn);
        waitFor(() -> "作者老李".equals(text(profile, R.id.nicknameTxt)));
        assertEquals("关注", follow.getText().toString());
        // Following and then unfollowing must add exactly one row and then remove it.
        int before = backend.store.table("follows").size();
        follow.performClick();
        waitFor(() -> "取消关注".equals(follow.getText().toString()));
        assertEquals(before + 1, backend.store.table("follows").size());
        follow.performClick();
        waitFor(() -> "关注".equals(follow.getText().toString()));
        assertEquals(before, backend.store.table("follows").size());
    }

    @Test
    public void listVersionOfTheWriterPageOpensTheProfile() {
        AuthorArticleActivity2 activity = open(AuthorArticleActivity2.class, writer());
        // The list version must load the author's name before its icon opens the profile.
        waitFor(() -> "作者老李".equals(text(activity, R.id.friendsNameTv)));
        activity.findViewById(R.id.friendsIcon).performClick();
        assertEquals(OtherUserInfoActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
    }
}
