/*
 * Shows a paged list of comments for one article, whose id comes from the launching intent, and
 * lets the user post new ones through a dialog. onCreate reads the id, wires the views, then loads
 * page 1. loadData cancels any earlier request before posting a new one. CommentListHandler parses
 * the reply and switches between the loading, failure and empty views. The shared mLoading flag
 * stays true from request start until failure or the delayed refresh, so onLoadMore skips
 * overlapping requests. A touch that starts outside the input area hides the soft keyboard.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.CommentSubDialog;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailCommentAdapter;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ActivitysCommentActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    /**
     * Intent extra key read in onCreate; its value is sent with each list request and with each
     * posted comment.
     */
    public static final String ARTICLE_ID = "article_id";
    public static final String TAG_NAME = "tagName";
    private XListView xlistview;
    private NewsDetailCommentAdapter adapter;
    /**
     * Set true in loadData and cleared on failure, on a non-1 status, or when RefreshRunnable runs
     * after a successful load.
     */
    private boolean mLoading;
    /**
     * Holds the current request so the next loadData can cancel it first and an older reply cannot
     * overwrite a newer one.
     */
    private HttpHandler<String> handler;
    private View inputLayout;
    private CommentSubDialog commentSubDialog;
    private View loadFailLayout;
    private View loadNullLayout;
    private View loadLayout;
    private String article_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        commentSubDialog = new CommentSubDialog(this);
        commentSubDialog.setOnSubSuccessListener(new SubSuccessListener());


        // Read before initView, because the adapter built there is given article_id.
        article_id = getIntent().getStringExtra(ARTICLE_ID);
        initView();
        loadFirstPageData();
    }

    class SubSuccessListener implements CommentSubDialog.OnSubSuccessListener {

        @Override
        public void success(Comment comment) {
            // Inserting at position 0 puts the new comment at the top, and the empty view is
            // hidden because the list now holds at least one entry.
            adapter.insert(comment, 0);
            loadNullLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so each gesture is tested once, at its start.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = inputLayout;
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the touch falls outside the input area's window bounds, and false for a
     * null view. The test is strict, so a touch on an edge counts as outside: with the view at
     * left 0, top 1000, width 720 and height 100, y=1050 gives false and y=500 gives true.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v == null)
            return false;
        int[] l = {0, 0};
        v.getLocationInWindow(l);
        int left = l[0],
                top = l[1],
                bottom = top + v.getHeight(),
                right = left + v.getWidth();
        if (event.getX() > left && event.getX() < right && event.getY() > top
                && event.getY() < bottom)
            return false;
        else
            return true;
    }

    /**
     * A null token, as from a view not attached to a window, does nothing; HIDE_NOT_ALWAYS asks
     * the system to hide the keyboard only if the user did not force it open.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void initView() {
        inputLayout = findViewById(R.id.inputLayout);

        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);

        loadLayout = findViewById(R.id.view_loading);
        // The shared empty-state view gets a comment-specific hint and icon.
        TextView emptyTip = (TextView) findViewById(R.id.loadNoDataHint);
        emptyTip.setText(getString(R.string.hint_no_data_my_comment));
        emptyTip.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.hint_no_data_sofa, 0, 0);

        xlistview = (XListView) findViewById(R.id.xListView1);
        // Kept hidden until RefreshRunnable shows it after a successful load.
        xlistview.setVisibility(View.GONE);
        adapter = new NewsDetailCommentAdapter(context, article_id, NewsDetailCommentAdapter.TYPE_ACTIVITYS);
        xlistview.setDivider(getResources().getDrawable(R.drawable.line));
        xlistview.setDividerHeight((int) getResources().getDimension(
                R.dimen.line));
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);

        findViewById(R.id.comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment:
                commentSubDialog.show(null, article_id, CommentSubDialog.TYPE_ACTIVITYS);
                break;
            // The failure view falls through to the empty-view case, so tapping either one reloads
            // from page 1.
            case R.id.view_load_fail:

            case R.id.view_load_null:
                loadFirstPageData();
                break;
        }
    }

    public void loadFirstPageData() {
        // Shows the loading overlay, resets the list to page 1 and hides it before fetching.
        loadLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        // Requests 20 comments per page with type 3; the token is added only when a user is logged
        // in.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("limit", 20);
        params.put("page", page);
        params.put("type", 3);
        params.put("article_id", article_id);
        if (handler != null)
            handler.cancel(true);
        User user = MyApplication.getInstance().getCurrentUser();
        if (user != null)
            params.put("token", user.getToken());
        handler = HttpUtil.post(context, ActionURL.COMMENT_LIST, params,
                new CommentListHandler());

    }

    @Override
    public void onRefresh() {
        // Reloads whatever page XListView currently reports.
        loadData(xlistview.getCurrentPage());

    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is pending, so scrolling cannot start duplicate page loads.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        } else {
            return;
        }
    }

    private class CommentListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String response) throws Exception {
            JSONObject jo = new JSONObject(response);
            int status = jo.optInt("status");
            // Any status other than 1 counts as a non-network failure, which shows the empty view
            // if no comments are loaded yet.
            if (status != 1) {
                updateFailureState(false);
                mLoading = false;
                return;
            }
            loadFailLayout.setVisibility(View.GONE);
            loadLayout.setVisibility(View.GONE);
            JSONObject data = jo.optJSONObject("data");
            JSONObject page = data.getJSONObject("page");
            // pageTotal tells the list when no further pages remain.
            xlistview.setPageCount(page.getInt("pageTotal"));

            List<Comment> comments = JsonUtil.toBeanList(
                    data.getString("list"), new CommentListType());
            // On a refresh or on page 1, the adapter is cleared so the results replace the old
            // list instead of being appended to it.
            if (xlistview.isRefreshing()
                    || xlistview.getCurrentPage() == 1) {
                adapter.clear();
            }
            if (comments != null && comments.size() != 0) {
                adapter.addAll(comments);
            }
            loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                    : View.GONE);
            if (adapter == null) {
                adapter = new NewsDetailCommentAdapter(context, article_id, NewsDetailCommentAdapter.TYPE_ACTIVITYS);
                xlistview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The list is shown and updated after 300 ms, and mLoading stays true until then, so a
            // load-more call in that window is ignored.
            new Handler().postDelayed(new RefreshRunnable(), 300);

        }

        @Override
        public void onFailure(Throwable t) {
            updateFailureState(true);
            mLoading = false;
        }

        /**
         * isNet picks the retry view for network errors and the empty view for a bad status. If
         * comments are already shown, both overlays stay hidden so the existing list remains
         * visible.
         */
        private void updateFailureState(boolean isNet) {
            loadLayout.setVisibility(View.GONE);
            // 判断adapter是否存在内容,做处理
            if (!adapter.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } else {
                if (isNet) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                } else {
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.VISIBLE);
                }
            }
            xlistview.update(false);
        }

        class RefreshRunnable implements Runnable {

            @Override
            public void run() {
                // On the first successful load the list is still hidden, so it is made visible
                // here.
                if (!xlistview.isShown())
                    xlistview.setVisibility(View.VISIBLE);
                xlistview.update(true);
                mLoading = false;
            }

        }

        /**
         * Subclassing TypeToken keeps the List<Comment> generic type at runtime so JsonUtil can
         * build the bean list.
         */
        class CommentListType extends TypeToken<List<Comment>> {
        }

    }

}
