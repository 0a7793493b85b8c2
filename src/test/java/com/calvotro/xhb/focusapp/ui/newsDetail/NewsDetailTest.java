/*
 * Robolectric tests for reading an article and acting on it: comments, likes, collecting,
 * rewarding, sharing, reporting and voting, plus the splash ad. Most tests go through open(id),
 * which starts NewsDetailActivity with a news_id and advances the main looper until the loading
 * view is gone, then click buttons and check toasts, texts and the backend store's rows. Tests
 * that need a user call login first, and some reopen the same article to check that a second like
 * or vote is refused.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.model.NewsDetail;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.ui.SplashActivity;
import com.calvotro.xhb.focusapp.ui.main.AdService;
import com.calvotro.xhb.focusapp.util.JsonUtil;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsDetailTest extends AppTest {

    private NewsDetailActivity open(String id) {
        Intent intent = new Intent().putExtra("news_id", id);
        NewsDetailActivity activity = open(NewsDetailActivity.class, intent);
        // 数据到达 500 ms 后才隐藏加载中
        waitFor(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so the delayed hide runs after
            // about 5 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.findViewById(R.id.view_loading).getVisibility() == View.GONE;
        });
        return activity;
    }

    private int field(String table, String id, String field) {
        // Reads one numeric column of the row whose id matches, as stored by the backend.
        return backend.store.find(table, "id", id).get(field).getAsInt();
    }

    @Test
    public void readAnArticle() {
        NewsDetailActivity activity = open("1");
        assertEquals("城市公园春季开放时间调整", text(activity, R.id.titleTxt));
        assertEquals("要闻", text(activity, R.id.categoryName));
        assertEquals("作者老李", text(activity, R.id.nameTxt));
        assertEquals("102", text(activity, R.id.count));
        assertEquals("要闻", ((TextView) ((ViewGroup) activity.findViewById(R.id.keyLayout)).getChildAt(1)).getText());
        assertEquals("社区图书馆延长开放", text(((ViewGroup) activity.findViewById(R.id.relatedNews)).getChildAt(0), R.id.titleTxt));
        // The article comes with 6 comments.
        assertEquals(6, ((ListView) activity.findViewById(R.id.commentListView)).getCount());
        String html = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
        // The HTML loaded into the WebView holds the article's body and a reference to
        // web/echo.js.
        assertTrue(html.contains("城市公园春季开放时间调整的正文") && html.contains("web/echo.js"));

        // 点正文图片
        String[] images = {"http://www.focus-api.example/img/placeholder.png"};
        // The page's JavaScript bridge is called directly with one image, so the viewer reads 1/1.
        activity.new JavascriptInterface().showImage(images, images[0]);
        Intent intent = waitForStarted(activity);
        ImageShowActivity show = open(ImageShowActivity.class, intent);
        assertEquals("1/1", text(show, R.id.imageIndicatorTxt));
        // 点广告：应用内打开，标题是广告的标题
        activity.findViewById(R.id.adImage).performClick();
        intent = waitForStarted(activity);
        Activity ad = open(StationAdvertisingActivity.class, intent);
        assertEquals("春季旅游季", text(ad, R.id.stationadvertising_title));
        // 应用不在运行时，返回打开启动页
        activity.onBackPressed();
        assertEquals(SplashActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
    }

    @Test
    public void sourceArticleAndMissingArticle() {
        NewsDetailActivity activity = open("2");
        // Article 2 comes from a source, so the source name and its licence note are shown, and
        // the source link opens the original page.
        assertEquals("晨光日报", text(activity, R.id.authorTxt));
        assertTrue(text(activity, R.id.from_decs).contains("本内容由晨光日报授权"));
        activity.findViewById(R.id.sourceWebTxt).performClick();
        SourceWebActivity source = open(SourceWebActivity.class, waitForStarted(activity));
        assertEquals("http://www.focus-api.example/source/2.html", shadowOf((WebView) source.findViewById(R.id.webView1)).getLastLoadedUrl());

        // An unknown id shows the backend's error as a toast and leaves the failure view visible.
        activity = open("99");
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_load_fail).getVisibility());
    }

    @Test
    public void postAComment() {
        login();
        NewsDetailActivity activity = open("1");
        activity.findViewById(R.id.comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting the empty box is refused without a request.
        dialog.findViewById(R.id.sub).performClick();
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.content)).setText("说得好 100%");
        dialog.findViewById(R.id.sub).performClick();
        toast("评论发表成功");
        ListView list = activity.findViewById(R.id.commentListView);
        // The new comment appears first in the article's list.
        assertEquals("说得好 100%", text(list.getAdapter().getView(0, null, list), R.id.contentTxt));

        activity.findViewById(R.id.commentBtn).performClick();
        CommentActivity comments = open(CommentActivity.class, waitForStarted(activity));
        ListView all = comments.findViewById(R.id.xListView1);
        // The full list holds more than the 6 stored comments once the new one is included; row 1
        // belongs to 读者小王.
        waitFor(() -> all.getAdapter().getCount() > 6);
        assertEquals("读者小王", text(all.getAdapter().getView(1, null, all), R.id.authorTxt));
    }

    @Test
    public void replyButtonsOfTheCommentListsOpenTheReplyBox() {
        CommentActivity comments = open(CommentActivity.class, new Intent().putExtra("article_id", "1"));
        // Both adapters are built directly on the comment screen, with the reply adapter linked to
        // the comment one.
        CommentAdapter adapter = new CommentAdapter(comments);
        CommentSubAdapter sub = new CommentSubAdapter(comments, adapter);
        Comment comment = JsonUtil.toBean("{'id':'1','nickname':'读者小王','contents':''}", Comment.class);
        adapter.add(comment);
        sub.add(comment);
        for (ArrayAdapter<Comment> list : new ArrayAdapter[] {adapter, sub}) {
            // Clearing the dialogs makes getLatestDialog return the one opened by this adapter's
            // reply button.
            ShadowDialog.reset();
            list.getView(0, null, null).findViewById(R.id.replyBtn).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("@读者小王", ((EditText) dialog.findViewById(R.id.content)).getHint().toString());
        }
    }

    @Test
    public void articleWithoutAuthorOrKeywordsHidesTheAuthorCard() throws Exception {
        NewsDetailActivity activity = open("1");
        // The loaded detail's head and keywords are nulled through reflection, and updateUI
        // redraws the page from that changed detail.
        Field detail = NewsDetailActivity.class.getDeclaredField("detail");
        Field head = NewsDetail.class.getDeclaredField("head");
        Field keywords = NewsDetail.class.getDeclaredField("keywords");
        detail.setAccessible(true);
        head.setAccessible(true);
        keywords.setAccessible(true);
        head.set(detail.get(activity), null);
        keywords.set(detail.get(activity), null);
        activity.updateUI();
        assertEquals(View.GONE, activity.findViewById(R.id.fromLayout).getVisibility());
        activity.findViewById(R.id.comment).performClick();
        // The comment dialog still opens without an author.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ListView list = activity.findViewById(R.id.commentListView);
        // The list's last position opens the comment screen for article 1.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertEquals("1", waitForStarted(activity).getStringExtra("article_id"));
    }

    @Test
    public void likeAnArticleAndAComment() {
        login();
        NewsDetailActivity activity = open("1");
        activity.findViewById(R.id.praiseBtn).performClick();
        toast("点赞成功");
        assertEquals("2", text(activity, R.id.praiseNumTxt));
        // The like raises the article's count to 2, on screen and in the store.
        assertEquals(2, field("articles", "1", "good"));
        ListView list = activity.findViewById(R.id.commentListView);
        View row = list.getAdapter().getView(0, null, list);
        // Toasts are cleared so the next check cannot match the earlier 点赞成功.
        ShadowToast.reset();
        row.findViewById(R.id.authorPraise).performClick();
        toast("点赞成功");
        assertEquals("6", text(row, R.id.authorPraise));
        // 同一用户再进来点赞不再计数
        open("1").findViewById(R.id.praiseBtn).performClick();
        toast("您已经点过赞了");
        assertEquals(2, field("articles", "1", "good"));
    }

    @Test
    public void collectAndUncollect() {
        NewsDetailActivity activity = open("1");
        activity.findViewById(R.id.newsdetail_collection).performClick();
        // Logged out, collecting starts LoginActivity; after login the same button collects once
        // and then reports it is already collected.
        assertEquals(LoginActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        login();
        activity.findViewById(R.id.newsdetail_collection).performClick();
        toast("收藏成功");
        assertEquals(1, backend.store.table("collects").size());
        activity.findViewById(R.id.newsdetail_collection).performClick();
        toast("已经收藏过了");
        // This call removes the collect again, leaving the table empty.
        CollectUtil.collect(activity, "1", 1, 0, null);
        toast("取消收藏成功");
        assertEquals(0, backend.store.table("collects").size());
    }

    @Test
    public void rewardTheAuthor() {
        login();
        NewsDetailActivity activity = open("1");
        activity.findViewById(R.id.newsdetail_reward).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText score = dialog.findViewById(R.id.scoreEdt);
        // 101 is more than the user's points, which the 70 left after giving 30 shows to be 100.
        score.setText("101");
        dialog.findViewById(R.id.scoreComfirmBtn).performClick();
        assertEquals("赠送的积分不能多于用户积分", ShadowToast.getTextOfLatestToast());
        // A number too large for an int gets the same refusal as 101.
        score.setText("99999999999");
        dialog.findViewById(R.id.scoreComfirmBtn).performClick();
        assertEquals("赠送的积分不能多于用户积分", ShadowToast.getTextOfLatestToast());
        score.setText("30");
        dialog.findViewById(R.id.scoreComfirmBtn).performClick();
        toast("打赏成功");
        // Giving 30 leaves 70 both in the current user and in the store, and user 2 ends at 530.
        assertEquals(70, MyApplication.getInstance().getCurrentUser().getJifen());
        assertEquals(70, field("users", "1", "jifen"));
        assertEquals(530, field("users", "2", "jifen"));
        // 积分已在别处用掉
        backend.store.find("users", "id", "1").addProperty("jifen", 10);
        activity.findViewById(R.id.newsdetail_reward).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.scoreEdt)).setText("30");
        dialog.findViewById(R.id.scoreComfirmBtn).performClick();
        toast("积分不足");
    }

    @Test
    public void shareLinkAndReportAUser() {
        login();
        NewsDetailActivity activity = open("1");
        activity.findViewById(R.id.shareBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The article's share dialog hides the report button; copy puts the article's share link
        // on the clipboard.
        assertEquals(View.GONE, dialog.findViewById(R.id.reportBtn).getVisibility());
        dialog.findViewById(R.id.copyBtn).performClick();
        assertEquals("已经复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.share-site.example/p/1.html", clipboard.getPrimaryClip().getItemAt(0).getText());
        // 帖子的分享框才有举报
        NewsDetailShareDialog share = new NewsDetailShareDialog(activity, false);
        share.setContent("标题", null, null, null, null, "1", "2");
        share.show();
        share.findViewById(R.id.reportBtn).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.sendBtn).performClick();
        assertEquals("请选择举报理由", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.selectReasonLayout).performClick();
        // The reasons are shown in a popup window; the check clicks button1 in the second entry of
        // its list.
        ViewGroup reasons = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        reasons.getChildAt(1).findViewById(R.id.button1).performClick();
        ((EditText) report.findViewById(R.id.contentEdt)).setText("发广告");
        report.findViewById(R.id.sendBtn).performClick();
        toast("举报成功");
        // The stored report has type 2, the user being reported as 2, and the typed text as its
        // content.
        assertEquals("{\"uid\":\"1\",\"type\":2,\"yid\":\"2\",\"content\":\"发广告\"}", backend.store.table("reports").get(0).toString());
    }

    @Test
    public void voteOnTheArticle() {
        login();
        NewsDetailActivity activity = open("1");
        ViewGroup vote = activity.findViewById(R.id.newsdetail_theme_linearlayout);
        // Inside the vote layout, child 1 is the option list and child 2 the submit button.
        ListView options = (ListView) vote.getChildAt(1);
        assertEquals(View.VISIBLE, vote.getVisibility());
        vote.getChildAt(2).performClick();
        // Submitting without a choice is refused before any request.
        assertEquals("请选择投票选项", ShadowToast.getTextOfLatestToast());
        options.performItemClick(null, 0, 0);
        vote.getChildAt(2).performClick();
        toast("投票成功");
        View row = options.getAdapter().getView(0, null, options);
        // After voting, option 0 has 4 of 5 votes, which is 80%.
        assertEquals("80%", text(row, R.id.item4result_percentnum));
        assertEquals("4票", text(row, R.id.item4result_votes));
        // 再进来投一次
        vote = open("1").findViewById(R.id.newsdetail_theme_linearlayout);
        ((ListView) vote.getChildAt(1)).performItemClick(null, 1, 1);
        vote.getChildAt(2).performClick();
        toast("您已经投过票了");
    }

    @Test
    public void splashShowsTheStoredAd() {
        // Creating the service stores the ad in preferences; the wait ends once the ad key is set.
        Robolectric.buildService(AdService.class).create();
        waitFor(() -> MyApplication.getInstance().getPreferencesConfig().getString("ad") != null);
        SplashActivity splash = open(SplashActivity.class, null);
        // The splash starts AdService and shows the stored ad picture.
        assertEquals(AdService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        ImageView ad = splash.findViewById(R.id.adImage);
        waitFor(() -> ad.getDrawable() != null);
        // After 2 s of main looper time the splash moves on to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
    }
}
