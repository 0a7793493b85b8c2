/*
 * Tests the circle screens against the backend: browsing circles and posts, reading and
 * commenting, writing with pictures, praise, favorites, deleting, searching, following and
 * applying. Screens are reached by opening the intent the previous one started, so extras carry
 * over. picture fakes the album by handing the screen a result and a content cursor whose DATA
 * column points at a file. The backend store is read afterwards to check what was sent, and api
 * replaces an endpoint's answer for one test.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.ui.my.FavoriteActivity;
import com.calvotro.xhb.focusapp.ui.my.MyPostActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

import backend.Api;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleTest extends AppTest {

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The class of the started screen is checked before it is opened with the same intent, so
        // its extras, such as ids, reach it.
        Intent intent = waitForStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private static PostsDetailActivity post(String id) {
        PostsDetailActivity activity = open(PostsDetailActivity.class, new Intent().putExtra("post_id", id));
        // The wait ends once the loading view is GONE, whether the post loaded or failed; each
        // round idles 100 ms more than waitFor alone.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.findViewById(R.id.view_loading).getVisibility() == View.GONE;
        });
        return activity;
    }

    private static ListView list(Activity activity, int id, int rows) {
        ListView list = activity.findViewById(id);
        // The wait needs an adapter and exactly this many data rows; any other count times out
        // after 20 seconds.
        waitFor(() -> list.getAdapter() != null && rows(list) == rows);
        return list;
    }

    /** A picture chosen from the album in the dialog that the screen opens. */
    private static void picture(Activity activity) throws Exception {
        picture(activity, "");
    }

    /** The same, with the path that the album gives for it ("" the picture's own). */
    private static void picture(Activity activity, String path) throws Exception {
        // Storage is reported as mounted before the chooser is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Called by reflection so one helper serves every screen that has a public
        // showChooseDialog(View).
        activity.getClass().getMethod("showChooseDialog", View.class).invoke(activity, (Object) null);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose).performClick();
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        // A real 8×8 JPEG is written so the chosen path can be decoded.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        // Each query on the resolver gets this one-row cursor. Its DATA column holds the written
        // file's path, or the given path, which may be null or name a file that does not exist.
        cursor.setResults(new Object[][] {{"".equals(path) ? photo.getPath() : path}});
        shadowOf(activity.getContentResolver()).setCursor(cursor);
        // The album launch that layout_choose started is answered with RESULT_OK and a content
        // URI, which the screen then looks up through the resolver.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
    }

    @Test
    public void browseCirclesAndACirclesPosts() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.circleTab).performClick();
        CircleMainActivity circles = next(main, CircleMainActivity.class);
        // The circle list shows two data rows; row 1 has its second cell GONE.
        ListView list = list(circles, R.id.xListView1, 2);
        View first = row(list, 0);
        assertEquals("读书会", text(first, R.id.nameTxt2));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.itemLayout2).getVisibility());
        first.findViewById(R.id.itemLayout1).performClick();
        GroupActivity group = next(circles, GroupActivity.class);
        assertEquals("摄影圈", text(group, R.id.groupNameTxt));
        // 垃圾帖子（时时彩）被滤掉
        ListView posts = list(group, R.id.xListView1, 2);
        // Row -1 is the list header, the group's description.
        assertEquals("分享你的照片", text(row(posts, -1), R.id.descriptionTxt));
        assertEquals("新手求推荐相机", text(row(posts, 0), R.id.circle_title));
        assertEquals("作者老李", text(row(posts, 1), R.id.circle_name));
        // Header count plus 1 is the second data row, the post by 作者老李, whose id is 1.
        posts.performItemClick(null, posts.getHeaderViewsCount() + 1, 0);
        assertEquals("1", waitForStarted(group).getStringExtra("post_id"));
    }

    @Test
    public void readAPostAndOnlyItsAuthorsComments() {
        PostsDetailActivity activity = post("1");
        assertEquals("春天的公园", text(activity, R.id.postsdetail_title));
        assertEquals("作者老李", text(activity, R.id.postsdetail_nickname));
        assertEquals("2", text(activity, R.id.praiseNumTxt));
        assertEquals(View.GONE, activity.findViewById(R.id.deletePostBtn).getVisibility());
        // The body is loaded as HTML with a base URL, and the shadow keeps the last data loaded
        // that way.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.postsdetail_webView1)).getLastLoadDataWithBaseURL().data.contains("周末拍的几张公园照片"));
        ListView comments = list(activity, R.id.commentListView, 2);
        // landlordBtn switches between only the author's comments (1) and all of them (2), and
        // back.
        activity.findViewById(R.id.landlordBtn).performClick();
        waitFor(() -> comments.getCount() == 1);
        assertEquals("谢谢，用手机拍的", text(row(comments, 0), R.id.contentTxt));
        activity.findViewById(R.id.landlordBtn).performClick();
        waitFor(() -> comments.getCount() == 2);
        // 正文视频全屏
        View video = new View(activity);
        // MyChromeClient is an inner class, so it is created on this activity. The custom view
        // goes into baseLayout.
        activity.new MyChromeClient().onShowCustomView(video, null);
        assertEquals(activity.findViewById(R.id.baseLayout), video.getParent());

        // An unknown id shows the server's message and the load-fail view.
        activity = post("99");
        assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_load_fail).getVisibility());
    }

    @Test
    public void writeAPostWithAPicture() throws Exception {
        login();
        GroupActivity group = open(GroupActivity.class, new Intent().putExtra(GroupActivity.GROUP_ID, "11"));
        group.findViewById(R.id.postBtn).performClick();
        Group_ContributeActivity activity = open(Group_ContributeActivity.class, shadowOf(group).getNextStartedActivityForResult().intent);
        EditText content = activity.findViewById(R.id.contribute_etx_content);
        content.setText("今天的晚霞");
        // The title is checked on submit even when content is present.
        activity.submit(null);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        picture(activity);
        // Choosing a picture puts an img tag into the content field.
        assertTrue(content.getText().toString().contains("<img src="));
        type(activity, R.id.contribute_etx_title, "晚霞");
        activity.submit(null);
        waitFor(activity::isFinishing);
        JsonObject post = backend.store.find("posts", "name", "晚霞");
        assertEquals("11", post.get("group_id").getAsString());
        // description holds only the typed text, without the picture tag.
        assertEquals("今天的晚霞", post.get("description").getAsString());
        String url = post.getAsJsonArray("pics").get(0).getAsString();
        // The stored content points its img tag at the uploaded URL. The URL's last path segment
        // is the key of the uploaded bytes.
        assertTrue(post.get("content").getAsString().contains("<img src=\"" + url + "\"/>"));
        assertTrue(backend.store.uploads.get(url.substring(url.lastIndexOf('/') + 1)).length > 0);
    }

    @Test
    public void aFailedUploadShowsTheServersMessage() throws Exception {
        login();
        Group_ContributeActivity activity = open(Group_ContributeActivity.class, new Intent().putExtra(Group_ContributeActivity.ID, "11"));
        picture(activity);
        // The upload endpoint is replaced only after the picture is in the content, so the failure
        // comes from the upload done on submit, and its message shows as a toast.
        backend.api("user/addImage", r -> Api.fail("图片太大"));
        activity.submit(null);
        toast("图片太大");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureTheAlbumCannotGiveIsLeftOut() throws Exception {
        login();
        Group_ContributeActivity activity = open(Group_ContributeActivity.class, new Intent().putExtra(Group_ContributeActivity.ID, "11"));
        // A null path and a path to a missing file both leave the content empty.
        picture(activity, null);
        picture(activity, "/sdcard/DCIM/gone.jpg");
        assertEquals("", text(activity, R.id.contribute_etx_content));
        Group_More_HomecomingActivity apply = open(Group_More_HomecomingActivity.class, null);
        picture(apply, null);
        // In the apply screen a picture that cannot be read must not leave the loading view
        // showing.
        assertEquals(View.GONE, apply.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreated() throws Exception {
        login();
        ActivityController<Group_ContributeActivity> screen = Robolectric.buildActivity(Group_ContributeActivity.class,
                new Intent().putExtra(Group_ContributeActivity.ID, "11")).setup();
        // the camera gets the file URI as it is, as from Android 11 (Robolectric has no media scanner)
        screen.get().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        // One album picture first. The camera is then launched with EXTRA_OUTPUT, and the test
        // writes a JPEG at that path as a camera would.
        picture(screen.get());
        screen.get().showChooseDialog(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_photo).performClick();
        Uri photo = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        // The screen is recreated before the camera answers, and the answer, request code 2, goes
        // to the new instance.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().onActivityResult(2, Activity.RESULT_OK, null); // 相机返回
        // Two img tags give three parts when split, so 3 - 1 = 2: the album picture and the photo
        // both survived recreation.
        assertEquals(2, text(screen.get(), R.id.contribute_etx_content).split("<img src=").length - 1);
        type(screen.get(), R.id.contribute_etx_title, "两张照片");
        screen.get().submit(null);
        waitFor(screen.get()::isFinishing);
        // No temppic_ path may remain in the stored post: every local picture was replaced by its
        // upload.
        assertFalse(backend.store.find("posts", "name", "两张照片").get("content").getAsString().contains("temppic_"));
    }

    @Test
    public void commentsLoadAgainAfterAFailedAnswer() throws Exception {
        // api returns the endpoint it replaces. It is kept here and put back after the failure, so
        // the next load gets the normal answer.
        Backend.Endpoint comments = backend.api("article/commentList", r -> Api.fail("请稍后再试"));
        PostsCommentActivity activity = open(PostsCommentActivity.class, new Intent().putExtra(PostsCommentActivity.ARTICLE_ID, "1"));
        // A failed first load ends with the empty view showing.
        waitFor(() -> activity.findViewById(R.id.view_load_null).getVisibility() == View.VISIBLE);
        backend.api("article/commentList", comments);
        // onLoadMore must request the list again after the failure and fill it with the two
        // comments.
        activity.onLoadMore();
        waitFor(() -> rows(activity) == 2);
    }

    @Test
    public void aTapOnTheCircleGridLiftsOnce() {
        CircleGridView grid = new CircleGridView(RuntimeEnvironment.getApplication(), null);
        int[] lifts = {0};
        grid.setOnTouchListener((v, event) -> {
            lifts[0] += event.getAction() == MotionEvent.ACTION_UP ? 1 : 0;
            return false;
        });
        // A DOWN and then an UP at the same spot, 10 ms apart.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // The touch listener must see exactly one UP.
        assertEquals(1, lifts[0]);
    }

    @Test
    public void commentOnAPost() {
        login();
        PostsDetailActivity activity = post("1");
        activity.findViewById(R.id.comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("构图不错");
        dialog.findViewById(R.id.sub).performClick();
        toast("评论发表成功");
        ListView comments = activity.findViewById(R.id.commentListView);
        // The new comment is the first row of the list.
        assertEquals("构图不错", text(row(comments, 0), R.id.contentTxt));
        JsonObject comment = backend.store.find("comments", "contents", "构图不错");
        // It is stored with type 2 and aid 1, the post's id.
        assertEquals("2", comment.get("type").getAsString());
        assertEquals("1", comment.get("aid").getAsString());
    }

    @Test
    public void praiseAndCollectAPost() {
        login();
        PostsDetailActivity activity = post("2");
        activity.findViewById(R.id.praiseBtn).performClick();
        toast("点赞成功");
        // The count shown goes up by one, to 1.
        assertEquals("1", text(activity, R.id.praiseNumTxt));
        // A second praise from a freshly opened screen is refused, and the stored count stays 1.
        post("2").findViewById(R.id.praiseBtn).performClick();
        toast("您已经点过赞了");
        assertEquals(1, backend.store.find("posts", "id", "2").get("good").getAsInt());

        activity.findViewById(R.id.shareBtn).performClick();
        // Collecting goes through the share dialog. The post then shows as the only row of the
        // favorites list.
        ShadowDialog.getLatestDialog().findViewById(R.id.favorBtn).performClick();
        toast("收藏成功");
        ListView favorites = list(open(FavoriteActivity.class, null), R.id.xListView1, 1);
        assertEquals("新手求推荐相机", text(row(favorites, 0), R.id.titleTxt));
    }

    @Test
    public void deleteMyPostButNotAnothers() {
        login();
        // Post 1 belongs to another author, so it has no delete button.
        assertEquals(View.GONE, post("1").findViewById(R.id.deletePostBtn).getVisibility());
        MyPostActivity mine = open(MyPostActivity.class, new Intent());
        ListView posts = list(mine, R.id.xListView1, 2);
        // The second row of my posts opens post 2, the one the store must lose.
        posts.performItemClick(null, posts.getHeaderViewsCount() + 1, 0);
        PostsDetailActivity activity = post(waitForStarted(mine).getStringExtra("post_id"));
        activity.findViewById(R.id.deletePostBtn).performClick();
        // Confirming the dialog deletes the post, shows the server's message and closes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        toast("帖子删除成功");
        assertTrue(activity.isFinishing());
        assertNull(backend.store.find("posts", "id", "2"));
    }

    @Test
    public void searchPostsFromTheCircles() {
        CircleMainActivity circles = open(CircleMainActivity.class, null);
        circles.findViewById(R.id.searchBtn).performClick();
        SearchActivity activity = next(circles, SearchActivity.class);
        EditText search = activity.findViewById(R.id.searchEdt);
        // An empty keyword is rejected before any search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // 输入框失去焦点后仍在
        search.clearFocus();
        assertEquals(View.VISIBLE, search.getVisibility());
        ViewGroup hot = activity.findViewById(R.id.hotLayout);
        // Four hot keywords come from the server, and the fourth is searched.
        waitFor(() -> hot.getChildCount() == 4);
        hot.getChildAt(3).performClick();
        SearchResultActivity result = next(activity, SearchResultActivity.class);
        assertEquals("开源软件推荐", text(row(list(result, R.id.xListView1, 1), 0), R.id.circle_title));
        // The searched keyword is kept as history: a newly opened search screen lists it first.
        assertEquals("开源", ((TextView) ((ViewGroup) open(SearchActivity.class, null).findViewById(R.id.historyLayout)).getChildAt(0)).getText());
    }

    @Test
    public void followAnExpertOfTheCircle() {
        GroupActivity group = open(GroupActivity.class, new Intent().putExtra(GroupActivity.GROUP_ID, "11"));
        // The header's master button opens the circle's experts.
        row(list(group, R.id.xListView1, 2), -1).findViewById(R.id.masterBtn).performClick();
        Intent intent = waitForStarted(group);
        Group_MasterActivity activity = open(Group_MasterActivity.class, intent);
        assertEquals("看点达人", text(activity, R.id.titleTxt));
        ListView list = list(activity, R.id.xListView1, 2);
        row(list, 0).findViewById(R.id.followBtn).performClick();
        // Following without a user opens login.
        assertEquals(LoginActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        login();
        // After login() the same intent is opened again. Row 1 shows its grade as LV2.
        list = list(open(Group_MasterActivity.class, intent), R.id.xListView1, 2);
        assertEquals("LV2", text(row(list, 1), R.id.gradeTxt));
        row(list, 0).findViewById(R.id.followBtn).performClick();
        // A follow writes one follows row. The button then changes to 取消关注, and the row's yid is
        // 2.
        waitFor(() -> backend.store.table("follows").size() == 1);
        ListView shown = list;
        waitFor(() -> "取消关注".equals(text(row(shown, 0), R.id.followBtn)));
        assertEquals("2", backend.store.table("follows").get(0).getAsJsonObject().get("yid").getAsString());
    }

    @Test
    public void applyForAnAlumniCircle() throws Exception {
        login();
        CircleMainActivity circles = open(CircleMainActivity.class, null);
        circles.findViewById(R.id.moreBtn).performClick();
        Group_MoreActivity more = next(circles, Group_MoreActivity.class);
        ListView list = list(more, R.id.xListView1, 5);
        // Rows carry section keys; row 3's key is F.
        assertEquals("F", text(row(list, 3), R.id.group_more_key));
        row(list, 4).findViewById(R.id.group_more_value).performClick();
        // Clicking the value in row 4 opens group 23.
        assertEquals("23", waitForStarted(more).getStringExtra(GroupActivity.GROUP_ID));
        // With group_id 2 the same screen shows that circle's title.
        assertEquals("政商会", text(open(Group_MoreActivity.class, new Intent().putExtra("group_id", "2")), R.id.titleTxt));

        more.findViewById(R.id.group_more_homecoming).performClick();
        Group_More_HomecomingActivity activity = next(more, Group_More_HomecomingActivity.class);
        type(activity, R.id.group_more_homecoming_name, "王小读");
        activity.submit(null);
        // With the name given, the missing phone number is the first thing reported.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        picture(activity);
        // The picture is uploaded as soon as it is chosen; the loading view hides when that is
        // done.
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        type(activity, R.id.group_more_homecoming_phone, "13800000000");
        type(activity, R.id.group_more_homecoming_school, "北京大学");
        activity.submit(null);
        toast("创建成功");
        JsonObject apply = backend.store.table("schoolApplies").get(0).getAsJsonObject();
        assertEquals("北京大学", apply.get("school").getAsString());
        // The application stores the uploaded picture's URL rather than a local path.
        assertTrue(apply.get("pic").getAsString().startsWith("http://www.focus-api.example/img/upload"));
    }
}
