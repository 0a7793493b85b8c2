/*
 * Robolectric tests for writing, editing and deleting a reader's submission, from the My tab
 * through the pending list to ContributeActivity and back. The helpers build on one another:
 * myArticles logs in and opens the article list, pending switches to the not-published tab and
 * waits for a row count, choose opens the picture dialog and returns the intent a choice starts,
 * and pick feeds a picture back as that intent's result. Assertions read what the backend store
 * holds, and submission always takes its newest row. Two tests recreate a screen midway to check
 * that a result still reaches the new instance.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.ui.MyActivity;
import com.calvotro.xhb.focusapp.ui.memberCenter.ContributeActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubmissionTest extends AppTest {

    /**
     * A user holding only the reader's token is enough for the screens here to send authenticated
     * requests.
     */
    private MyArticleActivity myArticles() {
        MyApplication.getInstance().setUser(JsonUtil.toBean("{\"token\":\"token-reader\"}", User.class));
        return open(MyArticleActivity.class, null);
    }

    /** The pending tab's list, once it shows the given number of rows. */
    private static ListView pending(MyArticleActivity activity, int rows) {
        // Clicking the not-published box switches the pager to the pending tab, whose fragment
        // sits at adapter index 1.
        activity.findViewById(R.id.notPublishedBox).performClick();
        ViewPager pager = activity.findViewById(R.id.viewPager1);
        ListView list = ((MyArticleFragment) ((MyArticleActivity.MyFragmentAdapter) pager.getAdapter()).getItem(1))
                .getView().findViewById(R.id.xListView1);
        // The wait holds until the row count is exactly the one asked for, so a list that ends up
        // with more or fewer rows keeps polling.
        waitFor(() -> rows(list) == rows);
        return list;
    }

    private JsonObject submission() {
        // The last row in the table is the newest submission; an empty table throws here.
        return backend.store.table("submissions").get(backend.store.table("submissions").size() - 1).getAsJsonObject();
    }

    /** Opens the picture dialog, takes the album or camera choice and returns the intent it starts. */
    private static Intent choose(ContributeActivity contribute, int choice) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        contribute.showChooseDialog(null);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // The chosen entry starts an activity for a result, and its intent is returned so a result
        // can be sent back to it.
        return shadowOf(contribute).getNextStartedActivityForResult().intent;
    }

    private static void pick(ContributeActivity contribute, Uri picture) {
        Intent pick = choose(contribute, R.id.layout_choose);
        // Answers the album pick with RESULT_OK and the picture as data, as a gallery app would.
        shadowOf(contribute).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static Uri photo(File file) throws Exception {
        // Writes a 40 x 30 RGB JPEG so the file decodes as a real picture, and returns its file
        // uri.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    @Test
    public void submitAnArticleWithAPictureAndSeeItPending() throws Exception {
        MyApplication.getInstance().setUser(JsonUtil.toBean("{\"token\":\"token-reader\"}", User.class));
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.myTab).performClick();
        MyActivity my = open(MyActivity.class, waitForStarted(main));
        my.findViewById(R.id.myArticleBtn).performClick();
        // The controller is kept so the same list screen can be recreated after the submission.
        ActivityController<MyArticleActivity> screen = Robolectric.buildActivity(MyArticleActivity.class, waitForStarted(my)).setup();
        MyArticleActivity articles = screen.get();
        // The pending tab starts with the one stored submission.
        pending(articles, 1);
        articles.findViewById(R.id.publishBtn).performClick();
        Intent publish = shadowOf(articles).getNextStartedActivityForResult().intent;
        ContributeActivity contribute = open(ContributeActivity.class, publish);
        type(contribute, R.id.contribute_etx_title, "街角的咖啡馆");
        type(contribute, R.id.contribute_etx_content, "新店开业。");
        pick(contribute, photo(new File(contribute.getCacheDir(), "photo.jpg")));
        contribute.submit(null);
        toast("投稿成功");
        assertTrue(contribute.isFinishing());
        String url = "http://www.focus-api.example/img/upload1.jpg";
        // The picture was uploaded as upload1.jpg and its URL is appended to the text as an img
        // tag wrapped in br tags.
        assertEquals("新店开业。\n<br/><img src=\"" + url + "\"/><br/>", submission().get("content").getAsString());
        assertTrue(backend.store.uploads.containsKey("upload1.jpg"));
        // the screen was turned while writing
        articles = screen.recreate().get();
        // The result goes to the recreated screen, which reloads and shows 2 pending rows with the
        // new article first.
        articles.onActivityResult(0, shadowOf(contribute).getResultCode(), null);
        View row = row(pending(articles, 2), 0);
        assertEquals("街角的咖啡馆", text(row, R.id.titleTxt));
    }

    @Test
    public void aPictureDeletedFromTheTextLeavesATextArticle() throws Exception {
        login("token-reader");
        ContributeActivity contribute = open(ContributeActivity.class, null);
        // The picture is picked before the content is typed, so typing replaces the text that held
        // it, and the submission carries only the plain text.
        pick(contribute, photo(new File(contribute.getCacheDir(), "photo.jpg")));
        type(contribute, R.id.contribute_etx_title, "街角的咖啡馆");
        type(contribute, R.id.contribute_etx_content, "新店开业。");
        contribute.submit(null);
        toast("投稿成功");
        assertEquals("新店开业。", submission().get("content").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes for real: a text file is no picture
    public void aPictureThatCannotBeReadIsLeftOut() throws Exception {
        login("token-reader");
        ContributeActivity contribute = open(ContributeActivity.class, null);
        File text = new File(contribute.getCacheDir(), "note.txt");
        Files.write(text.toPath(), "不是图片".getBytes(StandardCharsets.UTF_8));
        // The text file does not decode, so the pick is refused with a toast.
        pick(contribute, Uri.fromFile(text));
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // A content uri whose cursor has one DATA row holding null; picking it leaves the content
        // field empty.
        Uri uri = Uri.parse("content://gallery/photo/1");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{null}});
        shadowOf(contribute.getContentResolver()).setCursor(uri, cursor);
        pick(contribute, uri);
        assertEquals("", text(contribute, R.id.contribute_etx_content));
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreated() throws Exception {
        login("token-reader");
        ActivityController<ContributeActivity> screen = Robolectric.buildActivity(ContributeActivity.class).setup();
        // no media store here to turn the camera's file uri into a content uri, as Android does below target 30
        screen.get().getApplicationInfo().targetSdkVersion = 30;
        // The album picture comes first, so the upload count below covers both pictures.
        pick(screen.get(), photo(new File(screen.get().getCacheDir(), "photo.jpg")));
        Thread.sleep(1000); // the picture files are named by the second
        // The camera intent names the file it should write through EXTRA_OUTPUT; the test writes a
        // JPEG there as the camera would.
        Uri output = choose(screen.get(), R.id.layout_photo).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(output.getPath()));
        // Recreating before the result arrives means the new instance must still know both the
        // camera's output file and the picture already picked.
        screen.recreate();
        ContributeActivity contribute = screen.get();
        // The result is only delivered once the content field has been laid out.
        waitFor(() -> contribute.findViewById(R.id.contribute_etx_content).getWidth() > 0);
        // Request code 2 with null data, as a camera returns when it writes to the given output.
        contribute.onActivityResult(2, Activity.RESULT_OK, null);
        type(contribute, R.id.contribute_etx_title, "两张照片");
        contribute.submit(null);
        toast("投稿成功");
        // Both pictures were uploaded, so neither was lost with the old instance.
        assertEquals(2, backend.store.uploads.size());
    }

    @Test
    public void anEmptyTitleIsRefusedAndTheDraftKept() {
        MyArticleActivity articles = myArticles();
        articles.findViewById(R.id.publishBtn).performClick();
        Intent intent = shadowOf(articles).getNextStartedActivityForResult().intent;
        ContributeActivity contribute = open(ContributeActivity.class, intent);
        type(contribute, R.id.contribute_etx_content, "只有正文");
        // With content but no title the submit is refused with a toast and nothing is sent.
        contribute.submit(null);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        contribute.onBackPressed();
        // Confirming the back dialog keeps the draft and finishes; the table still has only its
        // one stored row.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(contribute.isFinishing());
        assertEquals(1, backend.store.table("submissions").size());
        // Opening the editor again with the same intent brings the draft's content back.
        EditText content = open(ContributeActivity.class, intent).findViewById(R.id.contribute_etx_content);
        waitFor(() -> "只有正文".equals(content.getText().toString()));
        MyApplication.getInstance().setUser(null);
        // With no user, the publish button starts LoginActivity instead of the editor.
        articles.findViewById(R.id.publishBtn).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(articles).getComponent().getClassName());
    }

    @Test
    public void editAndDeleteASubmission() {
        MyArticleActivity articles = myArticles();
        ListView list = pending(articles, 1);
        // The first data row sits after the list's headers, so its position is the header count.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.edtArticleBtn).performClick();
        Intent edit = shadowOf(articles).getNextStartedActivityForResult().intent;
        // The edit intent carries the submission's id, and the editor loads that row.
        assertEquals("1", edit.getStringExtra(ContributeActivity.ID));
        ContributeActivity contribute = open(ContributeActivity.class, edit);
        EditText title = contribute.findViewById(R.id.contribute_etx_title);
        EditText content = contribute.findViewById(R.id.contribute_etx_content);
        // The stored picture is turned into editor markup that contains xutils_img, and the title
        // field is filled from the row.
        waitFor(() -> content.getText().toString().contains("xutils_img"));
        assertEquals("小区新开了图书角", title.getText().toString());
        title.setText("小区图书角开放");
        contribute.submit(null);
        toast("投稿成功");
        JsonObject row = submission();
        assertEquals("小区图书角开放", row.get("title").getAsString());
        // On resubmit the picture's markup is turned back into the uploaded URL inside the same br
        // and img tags.
        assertEquals("周末去看了看。\n<br/><img src=\"http://www.focus-api.example/img/upload1.jpg\"/><br/>",
                row.get("content").getAsString());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteArticleBtn).performClick();
        toast("删除成功");
        assertEquals(0, backend.store.table("submissions").size());
        // Deleting the only submission empties the table and shows the list's empty view.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.view_load_null).getVisibility());
    }

    @Test
    public void theNoticePage() {
        MyArticleActivity articles = myArticles();
        articles.findViewById(R.id.helpBtn).performClick();
        // The help button opens the notice screen, whose WebView gets its page through
        // loadDataWithBaseURL.
        WebView web = open(PublishNoticeActivity.class, waitForStarted(articles)).findViewById(R.id.webView1);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("投稿须知"));
    }
}
