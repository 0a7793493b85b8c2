/*
 * Tests the "my" screen opened from the main screen's tab. Logged out, it offers login and sends
 * the favorites row to LoginActivity. Logged in, it shows the profile the backend returns for the
 * token and a badge of unread fans. Opening the fan list clears that badge.
 */
package com.calvotro.xhb.focusapp.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.my.FollowActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MyActivityTest extends AppTest {

    private MyActivity openMyTab() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.myTab).performClick();
        Intent intent = waitForStarted(main);
        // The tab starts MyActivity, and the test opens it with that same intent.
        assertEquals(MyActivity.class.getName(), intent.getComponent().getClassName());
        return open(MyActivity.class, intent);
    }

    @Test
    public void loggedOutOffersLogin() {
        MyActivity my = openMyTab();
        assertEquals(View.VISIBLE, my.findViewById(R.id.notLoginLayout).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.myBaseInfoLayout).getVisibility());
        // Favorites need a user, so without one the row opens login just as the login button does.
        my.findViewById(R.id.favoriteLayout).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(my).getComponent().getClassName());
        my.findViewById(R.id.loginBtn).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(my).getComponent().getClassName());
    }

    @Test
    public void loggedInShowsTheRefreshedProfile() {
        // Only the token is set. Nickname, intro and counts must come from the backend's refresh
        // for token-reader.
        MyApplication.getInstance().setUser(JsonUtil.toBean("{\"token\":\"token-reader\"}", User.class));
        JsonObject fan = new JsonObject();
        fan.addProperty("uid", "2");
        fan.addProperty("yid", "1");
        // uid 2 following yid 1 gives the reader one fan and no follows, as the counts below
        // expect.
        backend.store.table("follows").add(fan);
        MyActivity my = openMyTab();
        TextView fans = my.findViewById(R.id.fanCountTxt);
        // The test waits for the fan count and checks the other refreshed fields only after it.
        waitFor(() -> "1".equals(fans.getText().toString()));
        assertEquals("读者小王", text(my, R.id.nicknameTxt));
        assertEquals("爱看新闻", text(my, R.id.introduceTxt));
        assertEquals("0", text(my, R.id.followCountTxt));
        assertEquals("token-reader", MyApplication.getInstance().getCurrentUser().getToken());
        // The new fan is unread, so the badge shows 1.
        assertEquals(View.VISIBLE, my.findViewById(R.id.fanNoReadTxt).getVisibility());
        assertEquals("1", text(my, R.id.fanNoReadTxt));
        my.findViewById(R.id.fanLayout).performClick();
        Intent intent = waitForStarted(my);
        assertEquals(FollowActivity.class.getName(), intent.getComponent().getClassName());
        // The fan list is opened with type 2.
        assertEquals(2, intent.getIntExtra("type", 0));
        FollowActivity fanList = open(FollowActivity.class, intent);
        waitFor(() -> rows(fanList) == 1);
        MyActivity again = open(MyActivity.class, null);
        // After the fan list has loaded, the fan counts as read, and a newly opened MyActivity
        // hides the badge with INVISIBLE rather than GONE.
        waitFor(() -> again.findViewById(R.id.fanNoReadTxt).getVisibility() == View.INVISIBLE);
    }
}
