/*
 * Drives the question screens under Robolectric against the local backend: the hot and newest tab
 * lists and their database cache, asking a question, answering, replying to and praising answers,
 * answering after the question failed to load, and the replies-to-me list. Each test clicks views,
 * waits until a list reaches an expected row count, then checks row texts, toasts, started intents
 * or the backend's store. Private helpers reach the tab screen, a pager page's list and the cached
 * row count.
 */
package com.calvotro.xhb.focusapp.ui.question;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.view.listView.XListView;
import com.calvotro.xhb.focusapp.model.Question;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QuestionTest extends AppTest {

    /**
     * Starts the tab screen from the intent MainActivity fires when its question tab is clicked,
     * so the tab gets the extras the app really passes.
     */
    private QuestionMainActivity openTab() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.questionTab).performClick();
        return open(QuestionMainActivity.class, waitForStarted(main));
    }

    /**
     * Returns the list view inside the pager item at the given position (the tests use 0 for hot,
     * 1 for newest); the item's view must already exist or getView() is null.
     */
    private static ListView page(QuestionMainActivity home, int position) {
        ViewPager pager = home.findViewById(R.id.pager);
        return ((QuestionIndicatorAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.xListView1);
    }

    /**
     * Counts cached Question rows for a category by opening the xUtils database by name and
     * version; any database failure is rethrown as an AssertionError so the test fails with its
     * cause.
     */
    private static int cached(String category) {
        try {
            return DbUtils.create(RuntimeEnvironment.getApplication(), "xUtils.db", 5, null)
                    .findAll(Selector.from(Question.class).where("categoryId", "=", category)).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hotAndNewestQuestionsBothCached() {
        QuestionMainActivity home = openTab();
        ListView hot = page(home, 0);
        waitFor(() -> hot.isShown() && rows(hot) == 3);
        assertEquals("新手如何开始学习理财？", text(row(hot, 0), R.id.contentTxt));
        assertEquals("2个回答", text(row(hot, 0), R.id.countTxt));
        assertEquals("作者老李", text(row(hot, 0), R.id.nicknameTxt));
        // Clicking the second header switches the pager to page 1, the newest list.
        home.findViewById(R.id.secondLayout).performClick();
        ListView newest = page(home, 1);
        waitFor(() -> newest.isShown() && rows(newest) == 3);
        assertEquals("城市公园几点开门？", text(row(newest, 0), R.id.contentTxt));
        // The newest page is loaded second, so its rows are awaited under categoryId "1" first;
        // the hot page's three rows are then already stored under "0".
        waitFor(() -> cached("1") == 3);
        assertEquals(3, cached("0"));
        // The position passed is the header count, which is the first data row; the seeded newest
        // question at the top has id "3".
        newest.performItemClick(row(newest, 0), newest.getHeaderViewsCount(), 0);
        assertEquals("3", waitForStarted(home).getStringExtra(QuestionDetailActivity.QUESTION_ID));
    }

    @Test
    public void askAQuestionAndSeeItNewest() {
        // Built through a controller so the same tab can be recreated below, as after a rotation.
        ActivityController<QuestionMainActivity> tab = Robolectric.buildActivity(QuestionMainActivity.class).setup();
        QuestionMainActivity home = tab.get();
        home.findViewById(R.id.addBtn).performClick();
        Intent intent = waitForStarted(home);
        AskActivity ask = open(AskActivity.class, intent);
        // Without a login the submit opens LoginActivity instead of posting.
        ask.submitQuestion(null);
        assertEquals(LoginActivity.class.getName(), waitForStarted(ask).getComponent().getClassName());
        login("token-reader");
        ask.submitQuestion(null);
        assertEquals("请输入提问内容", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.contentEdt, "哪里的咖啡好喝？");
        ask.submitQuestion(null);
        // A successful post finishes the ask screen; the toast is checked only after that.
        waitFor(ask::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // the screen was turned while asking
        home = tab.recreate().get();
        // Passes the ask screen's result code to the recreated tab, as if the result arrived at
        // the new instance; request code 0 is arbitrary here.
        home.onActivityResult(0, shadowOf(ask).getResultCode(), null);
        ListView newest = page(home, 1);
        waitFor(() -> newest.isShown() && rows(newest) == 4);
        assertEquals("哪里的咖啡好喝？", text(row(newest, 0), R.id.contentTxt));
        assertEquals("读者小王", text(row(newest, 0), R.id.nicknameTxt));
    }

    @Test
    public void answerReplyToAnAnswerAndPraise() {
        QuestionDetailActivity detail = open(QuestionDetailActivity.class, new Intent().putExtra("question", "1"));
        ListView answers = list(detail);
        XListView loaded = (XListView) answers;
        // 列表显示完(翻到第2页)后再操作，和用户一样
        waitFor(() -> rows(answers) == 2 && loaded.getCurrentPage() == 2);
        assertEquals("作者老李的提问", text(detail, R.id.titleTxt));
        assertEquals("了解一下基金定投", text(row(answers, 0), R.id.contentTxt));
        EditText input = detail.findViewById(R.id.contentEdt);
        Button send = detail.findViewById(R.id.submitCommentBtn);
        // Whitespace-only input counts as empty and is refused with a toast.
        input.setText("  ");
        send.performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        input.setText("可以先买指数基金");
        send.performClick();
        toast("请先登录");
        login("token-writer");
        send.performClick();
        // Posting reloads the list; the wait covers the reload finishing on page 2 and the header
        // count rising to 3.
        waitFor(() -> rows(answers) == 3 && loaded.getCurrentPage() == 2 && !loaded.isRefreshing()
                && "3人回答".equals(text(detail, R.id.replyCountTxt)));
        assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
        assertEquals("可以先买指数基金", text(row(answers, 0), R.id.contentTxt));
        // With three rows the seeded answer id 1 is at index 2; replying to it stores the reply
        // with aid "1".
        row(answers, 2).findViewById(R.id.replyBtn).performClick();
        input.setText("谢谢分享");
        send.performClick();
        waitFor(() -> rows(answers) == 4 && loaded.getCurrentPage() == 2 && !loaded.isRefreshing());
        assertEquals("回复 读者小王：谢谢分享", text(row(answers, 0), R.id.contentTxt));
        // The seed holds 3 answers, the new answer is the 4th, so the reply sits at index 4.
        assertEquals("1", backend.store.table("answers").get(4).getAsJsonObject().get("aid").getAsString());
        Button praise = row(answers, 3).findViewById(R.id.praiseBtn);
        assertEquals("2", praise.getText().toString());
        // Praising raises the count from 2 to 3 and disables the button once the server answers.
        praise.performClick();
        waitFor(() -> !praise.isEnabled());
        assertEquals("3", praise.getText().toString());
        assertEquals(3, backend.store.find("answers", "id", "1").get("good").getAsInt());
    }

    @Test
    public void answerWhenTheQuestionDidNotLoad() {
        // Port 1 makes the app's HTTPS calls fail, so the detail shows its load-failure view.
        System.setProperty("https.proxyPort", "1");
        QuestionDetailActivity detail = open(QuestionDetailActivity.class, new Intent().putExtra("question", "1"));
        waitFor(() -> detail.findViewById(R.id.view_load_fail).isShown());
        System.setProperty("https.proxyPort", String.valueOf(backend.port()));
        login("token-writer");
        type(detail, R.id.contentEdt, "可以先买指数基金");
        detail.findViewById(R.id.submitCommentBtn).performClick();
        toast("评论发表成功");
        // Three seeded answers plus the one just posted.
        assertEquals(4, backend.store.table("answers").size());
    }

    @Test
    public void repliesToMe() {
        // Clones answer 2 as answer 4, a reply to answer 1, so the reader sees two entries: this
        // reply and an answer to the reader's question.
        JsonObject reply = backend.store.find("answers", "id", "2").deepCopy();
        reply.addProperty("id", "4");
        reply.addProperty("aid", "1");
        reply.addProperty("nickname", "读者小王");
        reply.addProperty("contents", "同意");
        backend.store.table("answers").add(reply);
        login("token-reader");
        QuestionMainActivity home = openTab();
        waitFor(() -> "2".equals(text(home, R.id.commentNumTxt)));
        home.findViewById(R.id.replyMeLayout).performClick();
        MyMessageActivity replies = open(MyMessageActivity.class, waitForStarted(home));
        ListView list = list(replies);
        waitFor(() -> list.isShown() && rows(list) == 2);
        assertEquals("回复 读者小王：同意", text(row(list, 0), R.id.contentTxt));
        assertEquals("晨光日报", text(row(list, 0), R.id.nicknameTxt));
        View answer = row(list, 1);
        assertEquals("美术馆有新展", text(answer, R.id.contentTxt));
        assertEquals("周末有什么好看的展览？", text(answer, R.id.questionTxt));
        // Clicks the second data row, which opens that answer's question, id "2".
        list.performItemClick(answer, 1 + list.getHeaderViewsCount(), 0);
        assertEquals("2", waitForStarted(replies).getStringExtra(QuestionDetailActivity.QUESTION_ID));
    }
}
