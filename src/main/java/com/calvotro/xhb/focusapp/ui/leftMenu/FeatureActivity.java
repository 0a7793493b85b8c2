/*
 * Lists the app's feature columns page by page in an XListView and opens FeatureDetailActivity
 * with the tapped column's id. The XListView holds the paging state: current page, page count and
 * whether it is refreshing; loadFirstPageData resets it before requesting page 1. loadData posts
 * the request and MyHttpResponseHandler adds the returned columns to FeatureAdapter, then reports
 * the outcome back to the list. The mLoading flag stops load-more from starting a second request
 * while one is still pending.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.SecialColumn;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FeatureActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

    private View loadFailLayout;
    private View loadNullLayout;
    private View loadingLayout;
    private XListView xlistview;
    private FeatureAdapter adapter;
    /**
     * True while a request is pending; only onLoadMore checks it.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_feature);
        setStateBarColor(getResources().getColor(R.color.feature));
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
        xlistview.setXListViewListener(this);
        adapter = new FeatureAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Header rows come before the adapter's items, so their count is subtracted; with
                // one header, position 0 gives -1 and is ignored, while position 1 opens item 0.
                int index = position - xlistview.getHeaderViewsCount();
                if(index>-1){
                    Intent intent = new Intent(FeatureActivity.this, FeatureDetailActivity.class);
                    intent.putExtra("id", adapter.getItem(index).getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_load_fail:
            case R.id.view_load_null:
                // Both overlays act as retry buttons that restart from page 1.
                loadFirstPageData();
                break;
        }
    }

    public void loadFirstPageData() {
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        // The list stays hidden until the handler gets a successful reply and makes it visible
        // again.
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    /**
     * Posts type 1, the given page and a page size of 20; the reply is handled by a new
     * MyHttpResponseHandler.
     */
    public void loadData(int pageNum) {
        // Cleared once the response is handled, whatever its status, or on onFailure.
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", 1);
        map.put("page", pageNum);
        map.put("limit", 20);
        HttpUtil.post(context, ActionURL.SPECIAL_lIST, map, new MyHttpResponseHandler());
    }

    @Override
    public void onRefresh() {
        // A refresh is not held back by mLoading, so it can run while another request is pending.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        if (mLoading == false) {
            loadData(xlistview.getCurrentPage());
        }
    }

    private class MyHttpResponseHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            if (status != 1) {
                updateFailureState(false);
                mLoading = false;
                return;
            }
            loadFailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            JSONObject data = jsonObject.optJSONObject("data");
            JSONObject page=data.getJSONObject("page");
            // pageTotal from the reply's page object tells the XListView how many pages exist.
            xlistview.setPageCount(page.getInt("pageTotal"));
            List<SecialColumn> list = JsonUtil.toBeanList(data.getString("list"), new TypeToken<List<SecialColumn>>() {
            });
            // A refresh or a first page replaces the adapter's items; any other page is appended.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                adapter.clear();
            }
            if (list != null && list.size() != 0) {
                adapter.addAll(list);
            }
            // The empty overlay reflects all items held, not only this page.
            loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            if (adapter == null) {
                adapter = new FeatureAdapter(context);
                xlistview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            if (!xlistview.isShown()) {
                xlistview.setVisibility(View.VISIBLE);
            }
            // Reports success to the XListView, which ends its refresh or load-more state.
            xlistview.update(true);
            mLoading = false;
        }

        private void updateFailureState(boolean isFailure) {
            loadingLayout.setVisibility(View.GONE);
            // With items already shown, both overlays stay hidden; with none, isFailure selects
            // the failure overlay (true) or the empty overlay (false).
            if (!adapter.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } else if (isFailure) {
                loadFailLayout.setVisibility(View.VISIBLE);
                loadNullLayout.setVisibility(View.GONE);
            } else {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.VISIBLE);
            }
            // Reports failure to the XListView so it leaves its refresh or load-more state.
            xlistview.update(false);
        }

        @Override
        public void onFailure(Throwable error) {
            updateFailureState(true);
            mLoading = false;
        }
    }
}
