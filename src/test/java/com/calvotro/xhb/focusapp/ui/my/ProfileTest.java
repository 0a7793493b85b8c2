/*
 * Robolectric tests cover the profile, settings, feedback, favourites, follow and points screens
 * against AppTest's backend. Most tests first call reader(), which installs the reader as the
 * app's current user without logging in and returns the reader's backend row. Assertions on that
 * row then show what the screens saved. add() seeds rows into a backend table, and two tests break
 * requests by pointing the https.proxyPort system property at port 1 before restoring it to the
 * backend's port.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.MyActivity;
import com.calvotro.xhb.focusapp.ui.memberCenter.FeedbackActivity;
import com.calvotro.xhb.focusapp.ui.memberCenter.UserInfoUpdateActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.view.GiveScoreDialog;
import com.calvotro.xhb.focusapp.view.ToggleButton;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Converts the reader's stored JSON into a User and sets it as MyApplication's current user.
     * The JSON object is returned so tests can assert on saved fields.
     */
    private JsonObject reader() {
        JsonObject user = backend.store.userByToken("token-reader");
        MyApplication.getInstance().setUser(JsonUtil.toBean(user.toString(), User.class));
        return user;
    }

    /**
     * Takes alternating field names and values, e.g. add("follows", "uid", "1", "yid", "2")
     * appends {"uid":"1","yid":"2"}. An odd count reads past the end of the array and throws.
     */
    private void add(String table, String... fieldsAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        backend.store.table(table).add(row);
    }

    @Test
    public void editProfileRefusesAnEmptyNickname() {
        JsonObject user = reader();
        UserInfoActivity activity = open(UserInfoActivity.class, null);
        // The age button is filled from the stored profile before any edit.
        assertEquals("28", text(activity, R.id.ageBtn));
        type(activity, R.id.nicknameEdt, " ");
        activity.findViewById(R.id.saveBtn).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.nicknameEdt, "王小读");
        type(activity, R.id.schoolEdt, "清华大学");
        activity.findViewById(R.id.saveBtn).performClick();
        // A successful save finishes the activity, so waiting for that is waiting for the request.
        waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王小读", user.get("nickname").getAsString());
        assertEquals("清华大学", user.get("xuexiao").getAsString());
        // Age and sex were not edited, yet they must keep their stored values after the save.
        assertEquals(28, user.get("age").getAsInt());
        assertEquals("男", user.get("sex").getAsString());
    }

    @Test
    public void oldProfileScreenSavesNicknameAndBrief() {
        JsonObject user = reader();
        UserInfoUpdateActivity activity = open(UserInfoUpdateActivity.class, null);
        type(activity, R.id.nicknameEdt, "小王读报");
        type(activity, R.id.briefEdt, "每天读新闻");
        activity.findViewById(R.id.saveDataBtn).performClick();
        toast("修改成功");
        assertEquals("每天读新闻", user.get("description").getAsString());
        assertEquals("小王读报", user.get("nickname").getAsString());
        // The app's in-memory current user is updated too, not only the backend row.
        assertEquals("小王读报", MyApplication.getInstance().getCurrentUser().getNickname());
    }

    @Test
    public void avatarIsCroppedAndUploaded() throws Exception {
        JsonObject user = reader();
        UserInfoActivity activity = open(UserInfoActivity.class, null);
        ShadowActivity screen = shadowOf(activity);
        activity.findViewById(R.id.avatarLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose).performClick();
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Returning a file URI to a real JPEG makes the app launch a crop request for that same
        // URI.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop writes to the file named in EXTRA_OUTPUT. The test plays the cropper by copying
        // the photo there, then answers with null data so the app reads that file.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(photo.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        toast("头像修改成功");
        String url = user.get("files").getAsString();
        assertEquals(url, MyApplication.getInstance().getCurrentUser().getFiles());
        // The uploaded bytes must equal the photo's bytes exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                backend.store.uploads.get(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void settingsPersistAndLogoutClearsTheUser() {
        reader();
        SettingsActivity activity = open(SettingsActivity.class, null);
        // Each tap flips one setting. Turning notifications off stops push delivery, which is
        // checked right away.
        activity.findViewById(R.id.notificationBtn).performClick();
        activity.findViewById(R.id.fontLayout).performClick();
        activity.findViewById(R.id.flowBtn).performClick();
        assertTrue(JPushInterface.isPushStopped(activity));
        // A fresh SettingsActivity must show the changed states, proving they were persisted.
        activity = open(SettingsActivity.class, null);
        assertFalse(((ToggleButton) activity.findViewById(R.id.notificationBtn)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.fontBtn)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.flowBtn)).isChecked());
        activity.findViewById(R.id.feedbackLayout).performClick();
        assertEquals(FeedbackActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.logoutLayout).performClick();
        // Confirming logout in the dialog finishes the screen and clears the current user.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(activity::isFinishing);
        assertNull(MyApplication.getInstance().getCurrentUser());
        // After logout, a user holding only the reader's token makes MyActivity show the re-login
        // toast and clear the current user again.
        MyApplication.getInstance().setUser(JsonUtil.toBean("{\"token\":\"token-reader\"}", User.class));
        open(MyActivity.class, null);
        toast("请重新登录");
        assertNull(MyApplication.getInstance().getCurrentUser());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        FeedbackActivity activity = open(FeedbackActivity.class, null);
        // An empty submit is refused with a toast and nothing is sent.
        activity.findViewById(R.id.submitBtn).performClick();
        assertEquals("提交的内容不能为空！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.contentEdt, "希望增加夜间模式");
        type(activity, R.id.contactEdt, "reader@example.com");
        activity.findViewById(R.id.submitBtn).performClick();
        waitFor(activity::isFinishing);
        // The submitted feedback becomes the first row of the backend's feedbacks table.
        JsonObject sent = backend.store.table("feedbacks").get(0).getAsJsonObject();
        assertEquals("希望增加夜间模式", sent.get("contents").getAsString());
        assertEquals("reader@example.com", sent.get("contact").getAsString());
    }

    @Test
    public void favouritesListAndRemove() {
        reader();
        // Two favourites of user 1 with type "1" for articles 1 and 3. The time values are epoch
        // seconds.
        add("collects", "uid", "1", "type", "1", "aid", "1", "time", "1764547200");
        add("collects", "uid", "1", "type", "1", "aid", "3", "time", "1764633600");
        FavoriteActivity activity = open(FavoriteActivity.class, null);
        waitFor(() -> rows(activity) == 2);
        View first = row(activity, 0);
        assertEquals("一季度消费数据出炉", text(first, R.id.titleTxt));
        assertEquals("作者老李", text(first, R.id.nameTxt));
        first.findViewById(R.id.deleteBtn).performClick();
        waitFor(() -> rows(activity) == 1);
        // Deleting a row also removes it from the backend table, leaving 1 of the 2.
        assertEquals(1, backend.store.table("collects").size());
        assertEquals("城市公园春季开放时间调整", text(row(activity, 0), R.id.titleTxt));
    }

    @Test
    public void followsAndFans() {
        reader();
        // The reader ("1") follows user 2, and users 2 and 3 follow the reader.
        add("follows", "uid", "1", "yid", "2");
        add("follows", "uid", "2", "yid", "1");
        add("follows", "uid", "3", "yid", "1");
        // type 1 lists the people the reader follows (one), and type 2 lists the reader's
        // followers (two).
        FollowActivity follows = open(FollowActivity.class, new Intent().putExtra("type", 1));
        waitFor(() -> rows(follows) == 1);
        assertEquals("作者老李", text(row(follows, 0), R.id.nameTxt));
        FollowActivity fans = open(FollowActivity.class, new Intent().putExtra("type", 2));
        waitFor(() -> rows(fans) == 2);
        // The reader already follows this follower, so the button offers to unfollow.
        assertEquals("取消关注", text(row(fans, 0), R.id.followBtn));
        Button followBack = row(fans, 1).findViewById(R.id.followBtn);
        assertEquals("晨光日报", text(row(fans, 1), R.id.nameTxt));
        followBack.performClick();
        waitFor(() -> "取消关注".equals(followBack.getText().toString()));
        // Following back adds one row to the three seeded follows.
        assertEquals(4, backend.store.table("follows").size());
    }

    @Test
    public void otherUsersPageFollowsAndListsArticles() {
        Intent intent = new Intent().putExtra("userId", "2");
        OtherUserInfoActivity page = open(OtherUserInfoActivity.class, intent);
        waitFor(() -> "作者老李".equals(text(page, R.id.nicknameTxt)));
        // With no current user yet, tapping follow opens the login screen instead.
        page.findViewById(R.id.followBtn).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(page).getComponent().getClassName());
        reader();
        OtherUserInfoActivity other = open(OtherUserInfoActivity.class, intent);
        Button follow = other.findViewById(R.id.followBtn);
        waitFor(() -> "作者老李".equals(text(other, R.id.nicknameTxt)) && "关注".equals(follow.getText().toString()));
        follow.performClick();
        waitFor(() -> "取消关注".equals(follow.getText().toString()));
        // Following updates the page's fan count as well as the table.
        assertEquals("1", text(other, R.id.fanCountTxt));
        assertEquals(1, backend.store.table("follows").size());
        // With requests broken, unfollowing fails with a toast. The port is restored before the
        // articles are opened.
        System.setProperty("https.proxyPort", "1");
        follow.performClick();
        toast("取消关注失败");
        System.setProperty("https.proxyPort", String.valueOf(backend.port()));
        other.findViewById(R.id.articleLayout).performClick();
        OtherArticleActivity articles = open(OtherArticleActivity.class, waitForStarted(other));
        // The articles screen shows its first page of 20, starting with 要闻简报20.
        waitFor(() -> rows(articles) == 20);
        assertEquals("要闻简报20", text(row(articles, 0), R.id.titleTxt));
    }

    @Test
    public void pointsHistoryFromTheRewardDialog() {
        reader();
        Activity activity = open(SettingsActivity.class, null);
        // The reward dialog is built directly on an open activity, for the article with id "1".
        GiveScoreDialog dialog = new GiveScoreDialog(activity, GiveScoreDialog.TYPE_ARTICLE, "1");
        dialog.show();
        ((EditText) dialog.findViewById(R.id.scoreEdt)).setText("30");
        dialog.findViewById(R.id.scoreComfirmBtn).performClick();
        toast("打赏成功");
        dialog.findViewById(R.id.validTxt).performClick();
        ScoreBillActivity bill = open(ScoreBillActivity.class, waitForStarted(activity));
        waitFor(() -> rows(bill) == 4);
        // After rewarding 30 points, the reader's balance reads 70, and the newest entry is the
        // -30 reward.
        assertEquals("现有积分：70", text(bill, R.id.sumTxt));
        assertEquals("打赏文章", text(row(bill, 0), R.id.nameTxt));
        assertEquals("-30", text(row(bill, 0), R.id.scoreTxt));
        // The writer's bill lists the +30 received as its newest entry.
        login("token-writer");
        ScoreBillActivity received = open(ScoreBillActivity.class, null);
        waitFor(() -> rows(received) == 2);
        assertEquals("文章被打赏", text(row(received, 0), R.id.nameTxt));
        assertEquals("30", text(row(received, 0), R.id.scoreTxt));
    }
}
