/*
 * Exercises the member center tab logged in and logged out. openTab optionally sets a user that
 * holds only a token, opens MainActivity, clicks the member tab and opens the screen it started.
 * follow and loaded chain onward to each sub-screen and wait for its list. Tests also check the
 * app-wide state the center changes: the current user, the stored switches and the image disk
 * cache.
 */
package com.calvotro.xhb.focusapp.ui.memberCenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.PreferencesConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberCenterTest extends AppTest {

    private MemberCenterActivity openTab(boolean loggedIn) {
        if (loggedIn) {
            // Only the token is set. The nickname, counts and email are expected to come from the
            // center's own profile load.
            MyApplication.getInstance().setUser(JsonUtil.toBean("{\"token\":\"token-reader\"}", User.class));
        }
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.memberTab).performClick();
        return open(MemberCenterActivity.class, waitForStarted(main));
    }

    /** Clicks the button and opens the screen it starts, checked to be of that class. */
    private static <T extends Activity> T follow(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        Intent intent = waitForStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /**
     * Waits until the list is shown and holds the expected number of data rows, then returns it.
     */
    private static ListView loaded(Activity activity, int rows) {
        ListView list = list(activity);
        waitFor(() -> list.isShown() && rows(list) == rows);
        return list;
    }

    @Test
    public void countsAndMyQuestionsAnswersAndComments() {
        MemberCenterActivity center = openTab(true);
        // Waits on the question count because the counts arrive asynchronously. The email check
        // then shows that the profile load also updated the app's current user.
        waitFor(() -> "1".equals(text(center, R.id.questionCountTxt)));
        assertEquals("4", text(center, R.id.commentCountTxt));
        assertEquals("1", text(center, R.id.replyCountTxt));
        assertEquals("读者小王", text(center, R.id.nicknameTxt));
        assertEquals("reader@example.com", MyApplication.getInstance().getCurrentUser().getEmail());
        ListView list = loaded(follow(center, R.id.myAskBtn, MyQuestionActivity.class), 1);
        assertEquals("周末有什么好看的展览？", text(row(list, 0), R.id.contentTxt));
        assertEquals("1个回答", text(row(list, 0), R.id.countTxt));
        list = loaded(follow(center, R.id.myReplyBtn, MyReplyActivity.class), 1);
        assertEquals("问题：新手如何开始学习理财？", text(row(list, 0), R.id.titleTxt));
        assertEquals("先从记账开始", text(row(list, 0), R.id.contentTxt));
        list = loaded(follow(center, R.id.myCommentBtn, MyCommentActivity.class), 4);
        assertEquals("文章：春天的公园", text(row(list, 0), R.id.titleTxt));
        assertEquals("拍得真好", text(row(list, 0), R.id.contentTxt));
        assertEquals("文章：城市公园春季开放时间调整", text(row(list, 1), R.id.titleTxt));
        assertEquals("写得不错", text(row(list, 1), R.id.contentTxt));
        // For these two buttons only the target screen's class is checked.
        follow(center, R.id.contributeBtn, ContributeActivity.class);
        follow(center, R.id.userInfoLayout, UserInfoUpdateActivity.class);
    }

    @Test
    public void logOut() {
        MemberCenterActivity center = openTab(true);
        waitFor(() -> "读者小王".equals(text(center, R.id.nicknameTxt)));
        center.findViewById(R.id.logoutBtn).performClick();
        // Confirms the logout dialog. The center finishes, the current user is cleared and the
        // nickname falls back to the logged-out text.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(center::isFinishing);
        assertNull(MyApplication.getInstance().getCurrentUser());
        assertEquals("尚未登录", text(center, R.id.nicknameTxt));
    }

    @Test
    public void loggedOutSwitchesAndCache() throws Exception {
        // Writes 1 MiB into the image loader's disk cache before opening the tab, so clearing has
        // something to remove.
        File junk = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "junk");
        Files.write(junk.toPath(), new byte[1024 * 1024]);
        MemberCenterActivity center = openTab(false);
        assertEquals(View.GONE, center.findViewById(R.id.logoutBtn).getVisibility());
        ImageView avatar = center.findViewById(R.id.avatar);
        assertEquals(R.drawable.center_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, avatar.getScaleType());
        // Without a login, myAskBtn routes to LoginActivity, while feedback opens without one.
        follow(center, R.id.myAskBtn, LoginActivity.class);
        follow(center, R.id.feedbackBtn, FeedbackActivity.class);
        center.findViewById(R.id.fontLayout).performClick();
        center.findViewById(R.id.flowBtn).performClick();
        center.findViewById(R.id.notifyBtn).performClick();
        // Each of the three clicks flips its switch: font_big and flow_state become true, and
        // everyDayNotify, which defaults to true, becomes false.
        PreferencesConfig config = new PreferencesConfig(center);
        assertTrue(config.getBool("font_big") && config.getBool("flow_state") && !config.getBool("everyDayNotify", true));
        // Confirming the clear dialog resets the size label to "0.00M" and deletes the file
        // written above.
        center.findViewById(R.id.clearLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("0.00M", text(center, R.id.clearDataTxt));
        assertFalse(junk.exists());
    }
}
