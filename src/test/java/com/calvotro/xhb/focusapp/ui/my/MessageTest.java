/*
 * Robolectric tests drive the messaging screens against the in-process backend from AppTest. Each
 * test logs in with a token, opens activities with open, follows launched intents with
 * waitForStarted, and uses waitFor to wait for asynchronous loads before asserting on row text.
 * Assertions check both the rendered rows and the backend's "messages" table. Tests also edit that
 * table directly to inject incoming or older messages. chatWithWriter is the shared path from the
 * writer's profile page into a chat with that writer.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.ui.MyActivity;
import com.calvotro.xhb.focusapp.ui.circle.PostsDetailActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.imageSelector.ImageUtils;
import com.calvotro.xhb.focusapp.view.ReportDialog;
import com.calvotro.xhb.focusapp.view.listView.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTest {

    /**
     * Returns the backend's "messages" table itself. Rows added to it here are later served to the
     * app, which is how tests simulate a message arriving.
     */
    private JsonArray messages() {
        return backend.store.table("messages");
    }

    /**
     * Logs in as the reader and opens the profile of user "2". After the nickname has loaded, it
     * taps contact and opens the ChatActivity built from the intent that tap launched. It returns
     * once the chat shows exactly `shown` rows: 3 for the seeded conversation, or 20 when a test
     * has added more.
     */
    private ChatActivity chatWithWriter(int shown) {
        login("token-reader");
        OtherUserInfoActivity page = open(OtherUserInfoActivity.class, new Intent().putExtra("userId", "2"));
        waitFor(() -> "作者老李".equals(text(page, R.id.nicknameTxt)));
        page.findViewById(R.id.contactBtn).performClick();
        // waitForStarted yields the intent the page launched, so the chat is created with the same
        // extras the app passed.
        ChatActivity chat = open(ChatActivity.class, waitForStarted(page));
        waitFor(() -> rows(chat) == shown);
        return chat;
    }

    @Test
    public void conversationsListAndOpenAChat() {
        login("token-reader");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.myTab).performClick();
        MyActivity my = open(MyActivity.class, waitForStarted(main));
        // The unread total on the My page must load before the messages screen is opened.
        waitFor(() -> "2".equals(text(my, R.id.msgCountTxt)));
        my.findViewById(R.id.msgBtn).performClick();
        MessageActivity list = open(MessageActivity.class, waitForStarted(my));
        waitFor(() -> rows(list) == 2);
        assertEquals("晨光日报", text(row(list, 0), R.id.nameTxt));
        // The first conversation's latest message is a picture, so its preview shows a placeholder
        // rather than the content.
        assertEquals("[图片]", text(row(list, 0), R.id.contentTxt));
        View writer = row(list, 1);
        assertEquals("下周有新文章", text(writer, R.id.contentTxt));
        assertEquals("1", text(writer, R.id.msgCountTxt));
        ListView listView = list.findViewById(R.id.xListView1);
        // ListView positions count header views, so row 1 is clicked at position 1 plus the header
        // count.
        listView.performItemClick(writer, 1 + listView.getHeaderViewsCount(), 0);
        ChatActivity chat = open(ChatActivity.class, waitForStarted(list));
        waitFor(() -> rows(chat) == 3);
        assertEquals("作者老李", text(chat, R.id.titleTxt));
        assertEquals("你好，欢迎关注我的专栏", text(row(chat, 0), R.id.content1Txt));
        assertEquals("谢谢，写得很好", text(row(chat, 1), R.id.content2Txt));
        // Row 1 is the reader's own message. It fills the right-hand content2Txt and hides the
        // left layout.
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.leftLayout).getVisibility());
        // Opening the chat marks the writer's unread message, the third table entry, as read on
        // the backend.
        assertEquals("1", messages().get(2).getAsJsonObject().get("read").getAsString());
        chat.findViewById(R.id.reportBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportDialog);
    }

    @Test
    public void sendTextAndReceiveByPolling() {
        ChatActivity chat = chatWithWriter(3);
        View send = chat.findViewById(R.id.replyBtn);
        assertFalse(send.isEnabled());
        EditText reply = chat.findViewById(R.id.replyEdt);
        // Whitespace-only text is refused with a toast instead of being sent.
        reply.setText(" ");
        send.performClick();
        toast("消息不能为空");
        reply.setText("收到，期待");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> rows(chat) == 4);
        assertEquals("收到，期待", text(row(chat, 3), R.id.content2Txt));
        // The input is cleared after a successful send.
        assertEquals("", reply.getText().toString());
        // The seeded table holds 4 messages, so the sent one is entry 4. uid is the sender (reader
        // "1") and yid the recipient (writer "2").
        JsonObject sent = messages().get(4).getAsJsonObject();
        assertEquals(5, messages().size());
        assertEquals("1", sent.get("uid").getAsString());
        assertEquals("2", sent.get("yid").getAsString());
        assertEquals("收到，期待", sent.get("content").getAsString());
        // The copy keeps the sent row's other fields and swaps sender and recipient, so it reads
        // as the writer's reply. Adding it to the table with no user action must still make it
        // appear, which exercises the chat's polling.
        JsonObject incoming = sent.deepCopy();
        incoming.addProperty("id", "6");
        incoming.addProperty("uid", "2");
        incoming.addProperty("yid", "1");
        incoming.addProperty("content", "好的");
        messages().add(incoming);
        waitFor(() -> rows(chat) == 5);
        assertEquals("好的", text(row(chat, 4), R.id.content1Txt));
        // incoming is the same object now held in the table, so this reads the read flag the app
        // set on the backend after showing it.
        assertEquals("1", incoming.get("read").getAsString());
    }

    @Test
    public void pictureMessage() throws Exception {
        ChatActivity chat = chatWithWriter(3);
        chat.findViewById(R.id.cameraBtn).performClick();
        // Until external storage is reported mounted, the camera button only shows this toast.
        assertEquals("内存卡不可用，请检测", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.cameraBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose).performClick();
        ShadowActivity screen = shadowOf(chat);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        // A real 8x8 JPEG is written so the app has a readable file to upload.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The gallery answers with a content URI. The fake cursor maps that URI to a DATA column
        // holding the file path, which is what the app queries to find the image.
        Uri uri = Uri.parse("content://gallery/photo/1");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(chat.getContentResolver()).setCursor(uri, cursor);
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> rows(chat) == 4);
        View picture = row(chat, 3);
        // A picture row shows image2 and hides the text view.
        assertEquals(View.VISIBLE, picture.findViewById(R.id.image2).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.content2Txt).getVisibility());
        JsonObject sent = messages().get(4).getAsJsonObject();
        assertEquals("2", sent.get("contentType").getAsString());
        String url = sent.get("content").getAsString();
        // The sent content is a URL whose last path segment keys the backend's uploads map, so
        // non-empty bytes there prove the image was uploaded.
        assertTrue(backend.store.uploads.get(url.substring(url.lastIndexOf('/') + 1)).length > 0);
    }

    @Test
    public void pictureFromTheCameraAfterTheChatWasRecreated() throws Exception {
        ChatActivity chat = chatWithWriter(3);
        // the camera gets the file URI as it is, as from Android 11 (Robolectric has no media scanner)
        chat.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.cameraBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_photo).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
        // The capture intent names its output file in EXTRA_OUTPUT, and the test plays the camera
        // by writing a JPEG there.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        // A new ChatActivity built from the same intent receives the result with only the request
        // code and no data. It must still find the photo file without the first instance's fields.
        ChatActivity again = open(ChatActivity.class, chat.getIntent());
        again.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> rows(again) == 4);
    }

    @Test
    public void pictureFromAGalleryWithoutAFilePath() {
        ChatActivity chat = chatWithWriter(3);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.cameraBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // No cursor is registered for this URI, so no file path is found and the upload fails with
        // a toast.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/photo/2")));
        toast("上传图片失败");
    }

    @Test
    public void thumbnailTakesTheGivenSize() {
        // Scaling a 100x80 bitmap to 50x40 must give exactly those dimensions.
        Bitmap thumb = ImageUtils.zoomBitmap(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888), 50, 40);
        assertEquals(50, thumb.getWidth());
        assertEquals(40, thumb.getHeight());
    }

    @Test
    public void earlierMessagesLoadFromTheTop() {
        // Adds 22 copies of the first message with ids 10 to 31 and contents 消息0 to 消息21. The
        // conversation then has 3 + 22 = 25 messages, and the first page holds the newest 20, 消息2
        // to 消息21.
        for (int i = 0; i < 22; i++) {
            JsonObject m = messages().get(0).getAsJsonObject().deepCopy();
            m.addProperty("id", String.valueOf(10 + i));
            m.addProperty("content", "消息" + i);
            messages().add(m);
        }
        ChatActivity chat = chatWithWriter(20);
        ListView list = chat.findViewById(R.id.xListView1);
        // The header that loads older messages is adapter position 0, so it is fetched through the
        // adapter rather than as a row.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("消息2", text(row(chat, 0), R.id.content1Txt));
        assertEquals("查看更早的消息", header.getText().toString());
        // Pointing the proxy port at 1 makes the next request fail. After the failure the header
        // must keep its prompt, and the port is then restored to the backend's.
        System.setProperty("https.proxyPort", "1");
        header.performClick();
        waitFor(() -> "查看更早的消息".equals(header.getText().toString()));
        System.setProperty("https.proxyPort", String.valueOf(backend.port()));
        JsonObject writer = backend.store.find("users", "id", "2");
        // Changing the writer's id makes the backend miss user "2", which exercises a second
        // failure path where the header again keeps its prompt.
        writer.addProperty("id", "gone");
        header.performClick();
        waitFor(() -> "查看更早的消息".equals(header.getText().toString()));
        writer.addProperty("id", "2");
        header.performClick();
        // The third tap loads the 5 older messages: 20 + 5 = 25 rows, with 消息2 now at row 5. The
        // header is emptied once nothing older remains.
        waitFor(() -> rows(chat) == 25);
        assertEquals("你好，欢迎关注我的专栏", text(row(chat, 0), R.id.content1Txt));
        assertEquals("消息2", text(row(chat, 5), R.id.content1Txt));
        assertEquals("", header.getText().toString());
    }

    @Test
    public void emptyConversationsRefreshAndCommentsOnMyArticles() {
        login("token-writer");
        // Keeps one conversation row before the table is emptied, so it can be re-added for the
        // refresh.
        JsonObject first = messages().get(1).getAsJsonObject();
        while (messages().size() > 0) {
            messages().remove(0);
        }
        MessageActivity list = open(MessageActivity.class, null);
        XListView listView = list.findViewById(R.id.xListView1);
        // Waits until the list is shown, so the zero-row check runs after the empty load.
        waitFor(listView::isShown);
        assertEquals(0, rows(list));
        messages().add(first);
        // Calling onRefresh directly reruns the load, which now finds the one re-added
        // conversation.
        listView.onRefresh();
        waitFor(() -> rows(list) == 1);
        assertEquals("读者小王", text(row(list, 0), R.id.nameTxt));
        list.findViewById(R.id.commentLayout).performClick();
        CommentActivity comments = open(CommentActivity.class, waitForStarted(list));
        waitFor(() -> rows(comments) == 4);
        View comment = row(comments, 1);
        assertEquals("读者小王评论了你的文章《城市公园春季开放时间调整》:", text(comment, R.id.titleTxt));
        assertEquals("写得不错", text(comment, R.id.contentTxt));
        ListView commentList = comments.findViewById(R.id.xListView1);
        // Row 1 is a comment on an article, so clicking it opens NewsDetailActivity with the news
        // id. Row 0 is a comment on a post and opens PostsDetailActivity instead.
        commentList.performItemClick(comment, commentList.getHeaderViewsCount() + 1, 0);
        Intent intent = waitForStarted(comments);
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("news_id"));
        assertEquals("拍得真好", text(row(comments, 0), R.id.contentTxt));
        commentList.performItemClick(row(comments, 0), commentList.getHeaderViewsCount(), 0);
        intent = waitForStarted(comments);
        assertEquals(PostsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("post_id"));
    }
}
