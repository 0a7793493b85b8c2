/*
 * Shows a paged list of other articles fetched with a fixed type parameter, and opens
 * NewsDetailActivity with the tapped article's id. onCreate builds the views and requests page 1.
 * CommentListHandler parses each response into PersonAdapter and then shows the list after 300 ms.
 * Pull-to-refresh reloads the current page, load-more is skipped while mLoading is set, and
 * tapping the failure or empty view restarts from page 1.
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

import org.json.JSONObject;

public class PersonActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView xlistview;
    private View loadingLayout;
    private View loadFailLayout;
    private View loadNullLayout;

    /**
     * Set by loadData; after a successful reply it stays set until ShowListRunnable runs 300 ms
     * later, so load-more stays blocked until the list is shown.
     */
    private boolean mLoading;
    private PersonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_chart);
        setStateBarColor(0xFF4FA9A7);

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
        xlistview.setVisibility(View.GONE);
        adapter = new PersonAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
                break;
            default:
                break;
        }
    }

    /**
     * 刚进入栏目,加载第一页
     */
    public void loadFirstPageData() {
        // Resets the list to page 1 and hides it behind the loading view; the failure and empty
        // views call this too.
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        int showPage = xlistview.getCurrentPage();
        loadData(showPage);
    }

    /**
     * Requests the given page with 20 items per page, hiding the failure and empty views first;
     * the reply goes to CommentListHandler.
     */
    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 3);
        params.put("page", page);
        params.put("limit", 20);
        HttpUtil.post(context, ActionURL.OTHERARITCLE, params, new CommentListHandler());
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Reloads the current page; the handler clears the adapter because the list reports that
        // it is refreshing.
        int showPage = xlistview.getCurrentPage();
        loadData(showPage);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        if (!mLoading) {
            int showPage = xlistview.getCurrentPage();
            loadData(showPage);
        }
    }

    public void contentShare(View v) {

    }

    private class CommentListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            if (status == 1) {
                loadFailLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

                JSONObject data = json.optJSONObject("data");
                // pageTotal tells the list how many pages exist for its load-more paging.
                int pageCount = data.getJSONObject("page").getInt("pageTotal");
                xlistview.setPageCount(pageCount);
                List<OtherArticle> articles = JsonUtil.toBeanList(data.getString("list"), new OtherArticleListTypeToken());
                // A refresh or page 1 replaces the contents; later pages are appended after the
                // items already loaded.
                if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                    adapter.clear();
                }

                if (articles == null || articles.size() == 0) {
                } else {
                    adapter.addAll(articles);
                }

                // Decided after the merge, so page 1 with no items shows the empty view, while an
                // empty later page keeps the earlier items visible.
                loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

                if (adapter == null) {
                    adapter = new PersonAdapter(context);
                    xlistview.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // The list is shown 300 ms later by ShowListRunnable, which also clears mLoading.
                new Handler().postDelayed(new ShowListRunnable(), 300);
            } else {
                updateFailureState(false);
                mLoading = false;
            }
        }

        @Override
        public void onFailure(Throwable e) {
            updateFailureState(true);
            mLoading = false;
        }

        /**
         * With items already listed, both the failure and the empty view stay hidden whatever the
         * cause; with none, a network error (failure true) shows the failure view and a non-1
         * status shows the empty view.
         */
        private void updateFailureState(boolean failure) {
            loadingLayout.setVisibility(View.GONE);
            if (!adapter.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } else {
                if (failure) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                } else {
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.VISIBLE);
                }
            }
            xlistview.update(false);
        }

        class OtherArticleListTypeToken extends TypeToken<List<OtherArticle>> {
        }

        class ShowListRunnable implements Runnable {

            @Override
            public void run() {
                if (!xlistview.isShown()) {
                    xlistview.setVisibility(View.VISIBLE);
                }
                xlistview.update(true);

                // Cleared only here on the success path, after the list is visible.
                mLoading = false;
            }

        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // List positions include header rows: with one header, a tap at position 0 gives −1
            // and is ignored, and position 3 opens adapter item 2.
            position = position - xlistview.getHeaderViewsCount();
            if (position > -1) {
                Intent intent = new Intent(PersonActivity.this, NewsDetailActivity.class);
                intent.putExtra("news_id", adapter.getItem(position).getId());
                startActivity(intent);
            }
        }

    }

}
