/*
 * Shows a paged list of OtherArticle entries from the OTHERARITCLE endpoint with type 6, with
 * loading, failure and empty views placed around an XListView. onCreate builds the views and loads
 * page 1, and loadData posts only type, page and limit. ListHandler fills TranslatorAdapter,
 * replacing rows on page 1 or refresh and appending them otherwise. The failure and non-1 paths
 * clear mLoading at once. After a successful reply, UpdateListRunnable shows the list and clears
 * mLoading only 300 ms later, so load-more stays blocked during that delay.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.OtherArticle;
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
 * 译者界面
 *
 */
public class TranslatorActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    private View loadFailLayout;
    private View loadNullLayout;
    private View loadingLayout;
    private XListView xlistview;
    private TranslatorAdapter adapter;
    /**
     * Set in loadData. It is cleared by UpdateListRunnable after success, or at once on failure or
     * a non-1 status. Only onLoadMore reads it.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_translator);
        setStateBarColor(0xffcfa972);
        // initView has to run first, since loadFirstPageData uses the views it looks up.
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
        adapter = new TranslatorAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
    }

    public void contentShare(View v) {
    }

    @Override
    public void onClick(View v) {
        // Both retry views restart from page 1 instead of repeating the last page request.
        switch (v.getId()) {
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
                break;
        }
    }

    public void loadFirstPageData() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Resetting to page 1 before the request lets ListHandler's page-1 check clear the old
        // rows.
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        Map<String, Object> params = new HashMap<String, Object>();
        // Requests 20 rows of type 6 for the given page. No token or version is sent.
        params.put("type", 6);
        params.put("page", page);
        params.put("limit", 20);
        HttpUtil.post(context, ActionURL.OTHERARITCLE, params,
                new ListHandler());
    }

    @Override
    public void onRefresh() {
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Skips load-more while a request, or the delay after a successful reply, is still
        // pending.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

    /**
     * 列表数据加载的Handler
     */
    private class ListHandler extends HttpResponseHandler {
        /**
         * Gson TypeToken subclass that carries the List<OtherArticle> generic type into
         * JsonUtil.toBeanList.
         */
        class TranslatorListType extends TypeToken<List<OtherArticle>> {
        }

        /**
         * A status other than 1 goes to the empty-state path and clears mLoading.
         */
        @Override
        public void onSuccess(String json) throws Exception {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("status");
            if (status != 1) {
                updateFailureState(false);
                mLoading = false;
                return;
            }
            loadFailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            JSONObject data = object.optJSONObject("data");
            JSONObject page = data.getJSONObject("page");
            xlistview.setPageCount(page.getInt("pageTotal"));
            String listStr = data.getString("list");
            List<OtherArticle> beanList = JsonUtil.toBeanList(listStr,
                    new TranslatorListType());
            // Page 1 or a refresh replaces the rows, and later pages append. Example: 20 rows plus
            // a page-2 reply of 15 gives 35.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                adapter.clear();
            }
            if (beanList != null && beanList.size() != 0) {
                adapter.addAll(beanList);
            }
            // Based on the merged total, so an empty later page keeps the existing rows visible.
            loadNullLayout
                    .setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                            : View.GONE);
            if (adapter == null) {
                adapter = new TranslatorAdapter(context);
                xlistview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // new Handler() binds to the calling thread's Looper and runs UpdateListRunnable 300
            // ms later. mLoading stays true until then.
            new Handler().postDelayed(new UpdateListRunnable(), 300);
        }

        class UpdateListRunnable implements Runnable {
            @Override
            public void run() {
                // Runs after the delay: it reveals the list if hidden, calls update(true), and
                // only then allows load-more again.
                if (!xlistview.isShown()) {
                    xlistview.setVisibility(View.VISIBLE);
                }
                xlistview.update(true);
                mLoading = false;
            }
        }

        /**
         * With rows already shown, both overlays stay hidden; with none, fail chooses the failure
         * view when true or the empty view when false.
         */
        private void updateFailureState(boolean fail) {
            loadingLayout.setVisibility(View.GONE);
            if (!adapter.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } else if (fail) {
                loadFailLayout.setVisibility(View.VISIBLE);
                loadNullLayout.setVisibility(View.GONE);
            } else {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.VISIBLE);
            }
            xlistview.update(false);
        }

        @Override
        public void onFailure(Throwable e) {
            // Failure clears mLoading at once, without the delay used on success.
            updateFailureState(true);
            mLoading = false;
        }
    }

}
