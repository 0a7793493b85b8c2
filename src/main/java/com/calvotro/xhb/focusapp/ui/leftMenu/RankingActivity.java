/*
 * Shows a paged list of articles requested from the other-article endpoint with type 8, and opens
 * the detail screen for a tapped row. onCreate builds the views and calls loadFirstPageData, which
 * resets the list to page 1 and calls loadData. loadData posts the request with a
 * CommentListHandler, which fills or clears the PersonAdapter and switches among the loading,
 * failure, empty and list views. mLoading is shared by loadData, the handler and onLoadMore to
 * hold back load-more while a request is pending. On success, the list is shown and mLoading
 * cleared only after a 300 ms delay.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RankingActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private View loadFailLayout, loadingLayout, loadNullLayout;
    private XListView xlistview;
    private PersonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_ranking);
        setStateBarColor(0xff639d64);

        initView();

        loadFirstPageData();
    }

    public void initView() {
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.view_loading);

        xlistview = (XListView) findViewById(R.id.xListView1);
        // Hidden at start; the delayed step after the first successful response makes it visible.
        xlistview.setVisibility(View.GONE);
        adapter = new PersonAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are counted in the position, so they are subtracted first. With one
                // header, position 1 becomes item 0, and a tap on a header gives a negative index
                // that is skipped.
                position = position - xlistview.getHeaderViewsCount();
                if (position > -1) {
                    Intent intent = new Intent(RankingActivity.this, NewsDetailActivity.class);
                    // The item id is sent as news_id, the same key PicActivity uses when opening
                    // NewsDetailActivity.
                    intent.putExtra("news_id", adapter.getItem(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_load_fail:
            case R.id.view_load_null:
                // Either placeholder restarts from page 1 rather than retrying the last page.
                loadFirstPageData();
                break;
        }
    }

    public void loadFirstPageData() {
        // The loading view is shown and the list hidden before the page is reset, so old rows are
        // not seen during the first-page load.
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    /**
     * Set by loadData and cleared on failure, on a status other than 1, or in the delayed step
     * after success; onLoadMore ignores calls while it is true.
     */
    private boolean mLoading;

    public void loadData(int page) {
        mLoading = true;
        // Clears any earlier failure or empty state before the new request goes out.
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        Map<String, Object> params = new HashMap<>();
        // Requests send type 8 with a one-based page number and 20 items per page.
        params.put("type", 8);
        params.put("page", page);
        params.put("limit", 20);
        HttpUtil.post(context, ActionURL.OTHERARITCLE, params, new CommentListHandler());
    }

    @Override
    public void onRefresh() {
        // Refresh is sent even while mLoading is set, and asks for whatever page XListView
        // currently reports.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        if (mLoading) return;
        loadData(xlistview.getCurrentPage());
    }

    private class CommentListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String responseString) throws Exception {
            JSONObject jsonObject = new JSONObject(responseString);
            // A status other than 1 goes to the empty path, including a missing one, which optInt
            // reads as 0. Existing rows stay, and the empty view appears only when none are held.
            if (jsonObject.optInt("status") != 1) {
                updateFailureState(false);
                mLoading = false;
                return;
            }
            loadFailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            JSONObject resultsJson = jsonObject.optJSONObject("data");
            // The pageTotal value under data.page is passed to XListView as the page count.
            xlistview.setPageCount(resultsJson
                    .getJSONObject("page").getInt("pageTotal"));
            List<OtherArticle> list = JsonUtil.toBeanList(resultsJson.getString("list"), new TypeToken<List<OtherArticle>>() {
            });

            // Page 1 or a refresh replaces the rows; later pages are appended.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                adapter.clear();
            }
            if (list == null || list.size() == 0) {
            } else {
                adapter.addAll(list);
            }
            // Decided after merging, so an empty later page keeps earlier rows visible without the
            // empty view.
            loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            if (adapter == null) {
                adapter = new PersonAdapter(context);
                xlistview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The list is shown and updated 300 ms after the data change. mLoading stays true
            // until then, so a load-more in that window is ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!xlistview.isShown()) {
                        xlistview.setVisibility(View.VISIBLE);
                    }
                    xlistview.update(true);
                    mLoading = false;
                }
            }, 300);
        }

        private void updateFailureState(boolean isFail) {
            loadingLayout.setVisibility(View.GONE);
            // Rows already shown take priority: a non-empty adapter keeps both placeholders
            // hidden. Only an empty adapter shows the failure view when isFail is true, or the
            // empty view otherwise.
            if (!adapter.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } else if (isFail) {
                loadFailLayout.setVisibility(View.VISIBLE);
                loadNullLayout.setVisibility(View.GONE);
            } else {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.VISIBLE);
            }
            // Unlike the success path, this update is applied at once, with no delay.
            xlistview.update(false);
        }

        @Override
        public void onFailure(Throwable error) {
            updateFailureState(true);
            mLoading = false;
        }

    }

    public void contentShare(View view) {
    }
}
