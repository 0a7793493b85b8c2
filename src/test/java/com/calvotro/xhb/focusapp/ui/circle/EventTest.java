/*
 * Drives the event screens through Robolectric against the backend that AppTest provides. It
 * covers the events list reached from the side menu, an event's detail and comments, the sign-up
 * form and its quota, and the user's own events and their orders. Each test opens or starts an
 * activity and waits for its background load to settle before it checks the views. Where a screen
 * writes data, the test also checks the rows the backend store now holds. Screens are chained by
 * clicking a control, taking the intent that the click started, and building the target activity
 * from it, so each step checks the navigation as well as the content.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calvotro.xhb.focusapp.AppTest;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.IndexActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.ui.MyActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.GameActivity;
import com.calvotro.xhb.focusapp.ui.my.MyGameActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EventTest extends AppTest {

    /** The text of a row the list shows, at a position after its header. */
    private static String row(ListView list, int position, int id) {
        // Finds the row view with AppTest's two-argument row helper, then reads the text of the
        // view with the given id inside it.
        return text(row(list, position), id);
    }

    /**
     * Passes the event id as the "activity_id" extra. It returns only once the loading view is
     * GONE, so callers can read the fields the load fills in.
     */
    private ActivitysDetailActivity open(String id) {
        Intent intent = new Intent().putExtra("activity_id", id);
        ActivitysDetailActivity detail = open(ActivitysDetailActivity.class, intent);
        waitFor(() -> detail.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        return detail;
    }

    /**
     * Asserts that the intent names this class before building anything, so a click that starts a
     * different screen fails here instead of building the wrong activity. setup() takes the
     * activity through create, start and resume, and visible() attaches its window so its views
     * can count as shown.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * getCount() includes the list's header and footer views, so the step from 22 to 23 after
     * onLoadMore is the single extra event that the second page adds, seen at row 20.
     */
    @Test
    public void eventsListFromTheSideMenuPagesOn() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.indexBtn).performClick();
        IndexActivity home = start(IndexActivity.class, waitForStarted(main));
        home.findViewById(R.id.menuBtn).performClick();
        home.findViewById(R.id.gameBtn).performClick();
        GameActivity games = start(GameActivity.class, waitForStarted(home));
        ListView list = games.findViewById(R.id.xListView1);
        waitFor(() -> list.getCount() == 22);
        assertEquals("读者见面会", row(list, 0, R.id.nameTxt));
        assertEquals("2030-12-10 14:00 - 2030-12-11 17:00", row(list, 0, R.id.timeTxt));
        games.onLoadMore();
        waitFor(() -> list.getCount() == 23);
        assertEquals("读书会第21期", row(list, 20, R.id.nameTxt));
        // The position is offset past the headers, so +1 clicks the second event, and its detail
        // screen must receive id "2".
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        assertEquals("2", waitForStarted(games).getStringExtra("activity_id"));
    }

    @Test
    public void eventDetailAndComments() {
        // Logs in first, so the comment dialog below can post under the logged-in reader.
        login();
        ActivitysDetailActivity detail = open("1");
        assertEquals("读者见面会", text(detail, R.id.activitysdetail_title));
        assertEquals("北京", text(detail, R.id.addressTxt));
        assertEquals("免费", text(detail, R.id.moneyTxt));
        assertEquals("2", text(detail, R.id.joinTxt));
        ListView comments = detail.findViewById(R.id.commentListView);
        assertEquals("期待见面", row(comments, 0, R.id.contentTxt));

        // Posts through the comment dialog. The new comment must then appear at row 0, above the
        // older one, and be stored with type "3".
        detail.findViewById(R.id.comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("一定参加");
        dialog.findViewById(R.id.sub).performClick();
        toast("评论发表成功");
        assertEquals("一定参加", row(comments, 0, R.id.contentTxt));
        assertEquals("3", backend.store.find("comments", "contents", "一定参加").get("type").getAsString());

        // The full comment list counts 4 items including its header and footer views. Row 0 is
        // checked for its author and row 1 for the older comment.
        detail.findViewById(R.id.commentBtn).performClick();
        ActivitysCommentActivity all = start(ActivitysCommentActivity.class, waitForStarted(detail));
        ListView list = all.findViewById(R.id.xListView1);
        waitFor(() -> list.getCount() == 4);
        assertEquals("读者小王", row(list, 0, R.id.authorTxt));
        assertEquals("期待见面", row(list, 1, R.id.contentTxt));
    }

    /**
     * Seeds 21 extra comments on event "2" by deep-copying a stored type-"3" comment, so the
     * stored row itself is left unchanged. Each copy gets a fresh id from nextId and is moved onto
     * that event with aid "2".
     */
    @Test
    public void aFailedPageOfCommentsReloadsTheEventOnce() throws Exception {
        for (int i = 0; i < 21; i++) {
            JsonObject comment = backend.store.find("comments", "type", "3").deepCopy();
            comment.addProperty("id", backend.store.nextId("comments"));
            comment.addProperty("aid", "2");
            backend.store.table("comments").add(comment);
        }
        // Swaps the comment-list handler for one that always throws, and keeps the previous
        // endpoint so it can be put back below.
        Backend.Endpoint commentList = backend.api("article/commentList", r -> {
            throw new IllegalStateException("断网");
        });
        ActivitysDetailActivity detail = open("2");
        // With the endpoint failing, the next page fails and the load-fail view becomes visible.
        detail.loadMore();
        View failed = detail.findViewById(R.id.view_load_fail);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        // Restores the real handler before tapping the fail view. The retry must leave exactly one
        // page of 20 rows, and a further loadMore adds the 21st.
        backend.api("article/commentList", commentList);
        failed.performClick();
        waitFor(() -> detail.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        ListView comments = detail.findViewById(R.id.commentListView);
        assertEquals(20, rows(comments));
        detail.loadMore();
        waitFor(() -> rows(comments) == 21);
    }

    @Test
    public void eventStatesAndAMissingEvent() {
        // Event "2" shows its fee as "50.00 元" and an unlimited quota, so joining is enabled.
        // Event "3" has ended, which disables the button and relabels it.
        ActivitysDetailActivity detail = open("2");
        assertEquals("50.00 元", text(detail, R.id.moneyTxt));
        assertEquals("不限", text(detail, R.id.joinTxt));
        assertTrue(detail.findViewById(R.id.joinBtn).isEnabled());
        detail = open("3");
        assertFalse(detail.findViewById(R.id.joinBtn).isEnabled());
        assertEquals("活动已结束", text(detail, R.id.joinBtn));
        // Id "99" does not exist, so opening it shows a toast and leaves the load-fail view
        // visible.
        detail = open("99");
        assertEquals("活动不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_load_fail).getVisibility());
    }

    /**
     * Clicks join on the detail screen and builds the form from the intent that the click started.
     */
    private ActivityJoinActivity joinForm(ActivitysDetailActivity detail) {
        detail.findViewById(R.id.joinBtn).performClick();
        return start(ActivityJoinActivity.class, waitForStarted(detail));
    }

    private static void submit(ActivityJoinActivity join, String name, String phone) {
        type(join, R.id.nameEdt, name);
        type(join, R.id.phoneEdt, phone);
        // Assumes that the submit control is the last child of the group that holds the name
        // field, so reordering that layout would break this helper.
        ViewGroup form = (ViewGroup) join.findViewById(R.id.nameEdt).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    @Test
    public void signUpFillsTheQuota() {
        // Without a login, join routes to LoginActivity instead of the form.
        ActivitysDetailActivity detail = open("1");
        detail.findViewById(R.id.joinBtn).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(detail).getComponent().getClassName());

        login();
        ActivityJoinActivity join = joinForm(detail);
        // A second form is opened before the first one submits. It is held back to submit after
        // the quota has filled.
        ActivityJoinActivity late = joinForm(detail);
        assertEquals("读者见面会", text(join, R.id.nameTxt));
        // A blank phone (a single space) is rejected with a toast, and the orders table stays at
        // its 2 existing rows.
        submit(join, "王五", " ");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.store.table("orders").size());
        type(join, R.id.beizhuEdt, "带朋友");
        // A valid submit succeeds and closes the form. The new order gets id "3" and carries the
        // note typed into beizhuEdt.
        submit(join, "王五", "13900000001");
        toast("报名成功");
        assertTrue(join.isFinishing());
        assertEquals("带朋友", backend.store.find("orders", "id", "3").get("beizhu").getAsString());

        // Reopening event "1" shows the quota as full, since the join button is disabled and
        // relabeled.
        detail = open("1");
        assertFalse(detail.findViewById(R.id.joinBtn).isEnabled());
        assertEquals("名额已满", text(detail, R.id.joinBtn));
        // 报名表打开后名额已被占满
        submit(late, "王五", "13900000001");
        toast("名额已满");
        // The late form gets the full-quota toast and stays open instead of finishing.
        assertFalse(late.isFinishing());
    }

    @Test
    public void aFeeLeavesTheOrderUnpaid() {
        login();
        ActivityJoinActivity join = joinForm(open("2"));
        // The form formats the fee as "50.0元", unlike the detail screen's "50.00 元". Submitting
        // stores an order with paid 0 and shows an unpaid notice.
        assertEquals("50.0元", text(join, R.id.feeTxt));
        submit(join, "王五", "13900000001");
        toast("报名成功，订单未支付");
        assertEquals(0, backend.store.find("orders", "activity_id", "2").get("paid").getAsInt());
    }

    @Test
    public void myEventsOpenTheirOrder() {
        login();
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.myTab).performClick();
        MyActivity my = start(MyActivity.class, waitForStarted(main));
        my.findViewById(R.id.gameLayout).performClick();
        MyGameActivity games = start(MyGameActivity.class, waitForStarted(my));
        ListView list = games.findViewById(R.id.xListView1);
        // Waits for the list to be shown as well as counted, because the count alone can settle
        // while the loading view still covers the list.
        waitFor(() -> list.isShown() && list.getCount() == 3);
        assertEquals("城市徒步", row(list, 0, R.id.titleTxt));
        assertEquals("2020-04-20 09:30", row(list, 0, R.id.timeTxt));
        // The position equal to the header count is the first event row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);

        OrderDetailActivity order = start(OrderDetailActivity.class, waitForStarted(games));
        waitFor(() -> !order.findViewById(R.id.view_loading).isShown());
        assertEquals("HD202004200002", text(order, R.id.billNomTxt));
        assertEquals("城市徒步", text(order, R.id.activityNameTxt));
        assertEquals("2020-05-01 08:00 - 2020-05-01 12:00", text(order, R.id.timeTxt));
        assertEquals("30", text(order, R.id.peopleCountTxt));
        assertEquals("20.0元", text(order, R.id.feeTxt));
        assertEquals("王五", text(order, R.id.nameTxt));
        assertEquals("两人同行", text(order, R.id.noteTxt));

        // 别人的订单
        Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order_id", "1")).setup();
        // The order with id "1" belongs to another user, so only setup is needed to trigger the
        // not-found toast.
        toast("订单不存在");
    }
}
