/*
 * Shows a paged list of Recommend entries fetched from the OTHERARITCLE endpoint, with separate
 * loading, load-failure and empty views placed around an XListView. onCreate reads the current
 * user's token, builds the views, then calls loadFirstPageData. That method resets the list to
 * page 1 and calls loadData, which posts the request and hands the reply to ListHandler.
 * Pull-to-refresh and load-more re-enter loadData with the XListView's current page. The shared
 * mLoading flag is set before each request and cleared by every handler outcome, and onLoadMore
 * checks it. Tapping the failure or empty view starts again from page 1.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Recommend;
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
 * 推荐作者界面
 *
 */
public class RecommendedActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    private View loadFailLayout;
    private View loadNullLayout;
    private View loadingLayout;
    private XListView xlistview;
    private RecommendedAdapter adapter;
    /**
     * Stays null when no user is logged in; loadData then puts null under the token key.
     */
    private String token;
    /**
     * True from the moment loadData posts a request until ListHandler handles its success, non-1
     * status or failure. Only onLoadMore reads it.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_recommended);
        setStateBarColor(0xff448aca);
        setSwipeBackEnable(false);
        // A missing user leaves token null instead of failing, so the list is still requested when
        // logged out.
        User user = MyApplication.getInstance().getCurrentUser();
        if (user != null) {
            token = user.getToken();
        }
        // initView must run before loadFirstPageData, which uses loadingLayout and xlistview.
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
        // Hidden until the first successful reply, so only the loading view shows at start.
        xlistview.setVisibility(View.GONE);
        adapter = new RecommendedAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        xlistview.setDivider(new ColorDrawable(0xffdcdcdc));
        xlistview.setDividerHeight(1);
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
        // reset and setCurrentPage(1) run before the request, so loadData sends page 1 and
        // ListHandler's page-1 check clears the old rows.
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    public void loadData(int page) {
        // Set before posting, so a load-more event that arrives while this request is pending is
        // dropped by onLoadMore.
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // Each request asks for 20 rows of type 5; page is whatever number the caller passes.
        params.put("type", 5);
        params.put("version", getVersion());
        params.put("page", page);
        params.put("limit", 20);
        HttpUtil.post(context, ActionURL.OTHERARITCLE, params,
                new ListHandler());
    }

    /**
     * Returns the app's versionName from PackageManager, or an empty string if the lookup throws
     * NameNotFoundException.
     */
    private String getVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void onRefresh() {
        // Reloads the page the XListView reports as current. Unlike onLoadMore, it calls loadData
        // without checking mLoading.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Drops the call while a request is pending, so repeated load-more events lead to a single
        // request.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks swipeBackLayout to refresh only when it holds no horizontal scroll views; the touch
        // is passed to the superclass in every case.
        if (swipeBackLayout.getAlLHorizontalScrollViews().size() == 0) {
            swipeBackLayout.refreshData();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 列表数据加载的Handler
     */
    private class ListHandler extends HttpResponseHandler {
        /**
         * Gson TypeToken subclass that carries the List<Recommend> generic type into
         * JsonUtil.toBeanList.
         */
        class RecommendListType extends
                TypeToken<List<Recommend>> {
        }

        /**
         * A status other than 1 is treated as "no data", not as a failure, so the empty view shows
         * when the list holds nothing. mLoading is cleared then too, so load-more can try again.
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
            // getJSONObject, getInt and getString throw JSONException when page, pageTotal or list
            // is missing, unlike the opt calls above.
            JSONObject page = data.getJSONObject("page");
            xlistview.setPageCount(page.getInt("pageTotal"));
            String listStr = data.getString("list");
            List<Recommend> beanList = JsonUtil.toBeanList(listStr, new RecommendListType());
            // Page 1 or a pull-to-refresh replaces the rows, and any later page is appended.
            // Example: with 20 rows shown, a page-2 reply of 20 rows leaves 40.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                adapter.clear();
            }
            if (beanList != null && beanList.size() != 0) {
                adapter.addAll(beanList);
            }
            // Depends on the total after merging, so an empty later page keeps the existing rows
            // and hides the empty view.
            loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            if (adapter == null) {
                adapter = new RecommendedAdapter(context);
                xlistview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            if (!xlistview.isShown()) {
                xlistview.setVisibility(View.VISIBLE);
            }
            // update gets true here and false in updateFailureState. mLoading is cleared last, so
            // load-more stays blocked until the list has been updated.
            xlistview.update(true);
            mLoading = false;
        }

        /**
         * Chooses one of three states. If rows are already shown, both overlays stay hidden, so a
         * failed later page keeps the list visible. With no rows, fail picks the failure view when
         * true or the empty view when false.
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
            // Shows the failure view only when no rows are loaded, and clears mLoading so a later
            // load-more can run.
            updateFailureState(true);
            mLoading = false;
        }
    }
}
