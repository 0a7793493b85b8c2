/*
 * Lists the current user's comments from a paged server endpoint. It uses one XListView with three
 * overlays: loading, load failed and no data. Loading the first page resets the list to page 1 and
 * hides it while loading. Refresh and load-more call loadData with whatever page the list reports.
 * CommentListHandler fills the adapter, sets the total page count on the list and chooses which
 * overlay to show. The mLoading flag is set when a request starts and cleared only when its reply
 * has been handled, which keeps load-more from sending a second request meanwhile.
 */
package com.calvotro.xhb.focusapp.ui.memberCenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.MyComment;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注释: 我的评论
 */
public class MyCommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView xlistview;
    private MyCommentAdapter adapter;
    private View loadFailLayout;
    private View loadLayout;
    private View loadNullLayout;
    private User user;
    /**
     * True from loadData until the reply is handled. After a success it stays true for the extra
     * 300 ms before the list is shown.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        initView();
        user = MyApplication.getInstance().getCurrentUser();
        // Without a logged-in user the screen closes at once. This must happen before any load,
        // because loadData reads the user's token.
        if(user == null){
            finish();
        }else{
            loadFirstPageData();
        }
    }

    public void initView(){
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        // Tapping either the failure or the empty overlay retries from page one.
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        loadLayout = findViewById(R.id.view_loading);
        TextView textView = (TextView) findViewById(R.id.loadNoDataHint);
        textView.setText(getString(R.string.hint_no_data_my_comment));

        xlistview = (XListView) findViewById(R.id.xListView1);
        xlistview.setVisibility(View.GONE);
        adapter = new MyCommentAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
                break;
        }
    }

    public void loadFirstPageData() {
        // The loading overlay is shown while the list is hidden; the list becomes visible again
        // only in the success handler's delayed step.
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
        Map<String, Object> par = new HashMap<String, Object>();
        par.put("token", user.getToken());
        // Asks for 20 comments per page; the page number comes from the list's own counter.
        par.put("limit", 20);
        par.put("page", page);
        HttpUtil.post(context, ActionURL.MY_COMMENT, par, new CommentListHandler());
    }

    @Override
    public void onRefresh() {
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Load-more is dropped while a request is in flight, so scrolling to the bottom during a
        // load sends no duplicate request for the same page.
        if(!mLoading){
            loadData(xlistview.getCurrentPage());
        }
    }

    private class CommentListHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String response) throws Exception {
            JSONObject jsonObj = new JSONObject(response);
            int status = jsonObj.optInt("status");
            switch(status){
                case 1:
                    loadFailLayout.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.GONE);
                    JSONObject json = jsonObj.optJSONObject("data");
                    JSONObject page = json.getJSONObject("page");
                    // pageTotal tells the list how many pages exist; "data.page" and "data.list"
                    // must both be present or the getJSONObject/getString calls throw.
                    xlistview.setPageCount(page.getInt("pageTotal"));
                    List<MyComment> comments = JsonUtil.toBeanList(json.getString("list"), new TypeToken<List<MyComment>>() {
                    });
                    // A refresh or page 1 replaces the rows; any other page is added after the
                    // existing rows. For example, page 2 with 20 items brings a 20-row list to 40.
                    if(xlistview.isRefreshing() || xlistview.getCurrentPage() == 1){
                        adapter.clear();
                    }
                    if(comments != null && comments.size() != 0) {
                        adapter.addAll(comments);
                    }
                    // The empty overlay is shown only when the adapter has no rows after this
                    // merge, not when this page alone came back empty.
                    loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    if(adapter == null) {
                        adapter = new MyCommentAdapter(context);
                        xlistview.setAdapter(adapter);
                    }
                    else {
                        adapter.notifyDataSetChanged();
                    }
                    // The list is shown and updated 300 ms later, on the thread that created this
                    // Handler. mLoading is cleared only then, so load-more stays blocked until the
                    // delayed step runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!xlistview.isShown()){
                                xlistview.setVisibility(View.VISIBLE);
                            }
                            xlistview.update(true);
                            mLoading = false;
                        }
                    }, 300L);
                    break;
                default:
                    // A non-1 status is treated as "no data", not as an error: the empty overlay
                    // is shown if there are no rows.
                    updateFailureState(false);
                    mLoading = false;
            }
        }

        /**
         * Rows already loaded win: with a non-empty adapter both overlays are hidden and the old
         * rows stay visible. Only an empty adapter shows an overlay, the failure one when error is
         * true and the empty one otherwise. update(false) is then passed to the list.
         */
        private void updateFailureState(boolean error){
            loadLayout.setVisibility(View.GONE);
            if(!adapter.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            }else if(error){
                loadFailLayout.setVisibility(View.VISIBLE);
                loadNullLayout.setVisibility(View.GONE);
            }else{
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.VISIBLE);
            }
            xlistview.update(false);
        }

        @Override
        public void onFailure(Throwable e) {
            updateFailureState(true);
            mLoading = false;
        }
    }
}
