/*
 * Shows a paged list of Choice items in an XListView, first from a local database cache and then
 * from the server. onActivityCreated builds the views, opens the database and starts a worker
 * thread that reads cached rows. If the cache is empty it loads page 1 over HTTP; otherwise it
 * shows the cached rows and, while needRefresh is set, triggers a refresh 300 ms later. Each HTTP
 * response replaces the adapter contents when refreshing or on page 1 and appends otherwise, and a
 * replacing response also rewrites the cache on a background thread. Tapping the failure or empty
 * layout restarts from page 1.
 */
package com.calvotro.xhb.focusapp.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.Choice;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChoiceFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

    private View loadingLayout, loadFailLayout, loadNullLayout;
    private XListView xlistview;
    private ChoiceAdapter adapter;
    private View layout;
    private DbUtils dbUtils;
    /**
     * Starts true so that one automatic refresh runs after cached data is shown or the tab becomes
     * visible; it is cleared once that refresh fires, or when the cache is empty, because the
     * first-page load already fetches fresh data.
     */
    private boolean needRefresh = true;
    /**
     * Holds the request in flight so that the next loadData can cancel it before issuing another.
     */
    private HttpHandler<String> handler;
    /**
     * True from loadData until the response handler finishes on either path; onLoadMore checks it,
     * but onRefresh does not.
     */
    private boolean mLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; its child views are looked up later in initView, which runs
        // from onActivityCreated.
        layout = inflater.inflate(R.layout.fragment_listview, null);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        // Opened after initView and before loadingLoaclData, because the local-load thread and
        // saveData both use dbUtils.
        dbUtils = DbUtils.create(getActivity(), "xUtils.db", 5, null);
        loadingLoaclData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Acts only when the tab is visible and a refresh is still pending, and only if items are
        // already shown; with an empty or not yet created adapter, the local-data path decides
        // instead.
        if (isVisibleToUser && needRefresh) {
            if (adapter != null && adapter.getCount() != 0 && needRefresh) {
                // The 300 ms delay gives the tab time to appear before the refresh starts;
                // DelayedRefreshRunnable then clears needRefresh so this happens once.
                new Handler().postDelayed(new DelayedRefreshRunnable(), 300);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView() {
        loadFailLayout = layout.findViewById(R.id.view_load_fail);
        loadNullLayout = layout.findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        loadingLayout = layout.findViewById(R.id.view_loading);
        xlistview = (XListView) layout.findViewById(R.id.xListView1);
        // The list stays hidden until data arrives, so only the loading layout shows at first.
        xlistview.setVisibility(View.GONE);
        adapter = new ChoiceAdapter(getActivity());
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
    }

    /**
     * 根据网络请求状态，显示相应的view
     */
    private void showView() {
        loadFailLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        // After a successful response with zero items, the empty layout is shown; the list is
        // revealed only once the adapter has items.
        loadNullLayout
                .setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                        : View.GONE);

        if (!xlistview.isShown() && adapter.getCount() != 0) {
            xlistview.setVisibility(View.VISIBLE);
        }
    }

    public void loadingLoaclData() {
        new LoadLocalDataThread().start();
    }

    public void loadData(int page) {
        // Set before the request starts; every path of ChoiceListHandler clears it again.
        mLoading = true;

        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> parm = new HashMap<String, Object>();
        // Twenty items per page.
        parm.put("limit", 20);
        parm.put("page", page);

        if (handler != null) {
            handler.cancel(true);
        }

        handler = HttpUtil.post(getActivity(), ActionURL.CHOICE, parm, new ChoiceListHandler());
    }

    private class ChoiceListHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String body) throws Exception {
            JSONObject result = new JSONObject(body);
            // Any status other than 1 counts as a non-network failure: the empty layout appears if
            // nothing is shown, while an existing list stays as it is.
            if (result.optInt("status") != 1) {
                updateFailureState(false);
                mLoading = false;
                return;
            }

            JSONObject data = result.optJSONObject("data");
            JSONObject page = data.getJSONObject("page");
            xlistview.setPageCount(page.getInt("pageTotal"));
            List<Choice> list = JsonUtil.toBeanList(data.getString("list"), new ChoiceListType());

            // A refresh or page 1 replaces the current items; any other page appends, so loading
            // page 2 after a page of 20 gives 40 rows.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                adapter.clear();
            }

            if (list != null && list.size() != 0) {
                adapter.addAll(list);
            }

            if (adapter == null) {
                adapter = new ChoiceAdapter(getActivity());
                xlistview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Only a replacing response is cached, so the Choice table always mirrors the latest
            // first page or refresh.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                saveData(list);
            }
            // showView and update(true) run 300 ms later on this thread's looper.
            new Handler().postDelayed(new ShowListRunnable(), 300);
            mLoading = false;
        }

        @Override
        public void onFailure(Throwable error) {
            updateFailureState(true);
            mLoading = false;
        }

        class ChoiceListType extends TypeToken<List<Choice>> {
        }

        /**
         * 更新为网络请求失败状态。。。。
         *
         * @param isNetworkError 是否为网络错误
         */
        private void updateFailureState(boolean isNetworkError) {
            // If items already exist, both the failure and empty layouts are hidden so the old
            // list stays visible; otherwise a network error shows the failure layout and a bad
            // status shows the empty layout, and tapping either reloads page 1.
            loadingLayout.setVisibility(View.GONE);
            if (!adapter.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } else {
                if (isNetworkError) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                } else {
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.VISIBLE);
                }
            }
            xlistview.update(false);
        }
    }

    /**
     * Runs off the UI thread: it deletes every stored Choice row and then saves the new list in
     * its place.
     */
    private void saveData(final List<Choice> list) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                // Locking on the database keeps two overlapping saves from interleaving their
                // delete and insert.
                synchronized (dbUtils) {
                    try {
                        dbUtils.deleteAll(Choice.class);
                        dbUtils.saveOrUpdateAll(list);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

        }.start();
    }

    @Override
    public void onRefresh() {
        // Requests the page the list view currently reports; the response handler then decides
        // whether to replace or append.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Skips the call while a request is in flight, so repeated load-more events don't send a
        // second request for the same page.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

    class DelayedRefreshRunnable implements Runnable {
        @Override
        public void run() {
            xlistview.onRefresh();
            needRefresh = false;
        }
    }

    class ShowListRunnable implements Runnable {
        @Override
        public void run() {
            showView();
            xlistview.update(true);
        }
    }

    class LoadLocalDataThread extends Thread {
        /**
         * Written on the worker thread and read by LocalDataUiRunnable after runOnUiThread; if the
         * query throws, it stays null and is treated like an empty cache.
         */
        private List<Choice> choiceList;

        @Override
        public void run() {
            super.run();
            try {
                choiceList = dbUtils.findAll(Choice.class);
            } catch (DbException e1) {
                e1.printStackTrace();
            }

            // The database is read on a worker thread, but views are touched only on the UI
            // thread; a fragment detached by now has no activity and shows nothing.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new LocalDataUiRunnable());
            }
        }

        class LocalDataUiRunnable implements Runnable {
            @Override
            public void run() {
                // No cached rows means there is nothing to refresh later, so needRefresh is
                // cleared and page 1 is fetched behind the loading layout.
                if (choiceList == null || choiceList.size() == 0) {
                    needRefresh = false;
                    loadFirstPageData();
                } else {
                    xlistview.setVisibility(View.VISIBLE);
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);

                    adapter.clear();
                    adapter.addAll(choiceList);
                    adapter.notifyDataSetChanged();
                    // Cached rows count as page 1, so a later load-more continues from there.
                    xlistview.setCurrentPage(1);

                    if (needRefresh) {
                        // Schedules a refresh 300 ms later so the server data replaces the cached
                        // rows.
                        new Handler().postDelayed(new ScheduleRefreshRunnable(), 300);
                    }
                }
            }

            class ScheduleRefreshRunnable implements Runnable {
                @Override
                public void run() {
                    xlistview.onRefresh();
                    needRefresh = false;
                }
            }
        }
    }

    /**
     * 加載第一頁使用
     */
    public void loadFirstPageData() {
        // Hides the list and shows the loading layout, resets the list view's paging state and
        // requests page 1.
        xlistview.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();

        xlistview.setCurrentPage(1);
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onClick(View view) {
        // The failure layout and the empty layout both trigger the same first-page reload.
        switch (view.getId()) {
            case R.id.view_load_fail:
                loadFirstPageData();
                break;
            case R.id.view_load_null:
                loadFirstPageData();
                break;
            default:
                break;
        }
    }
}
