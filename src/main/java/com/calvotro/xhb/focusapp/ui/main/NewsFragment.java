/*
 * Shows one category's paged news list with a banner header, filling it first from rows cached in
 * the local xUtils SQLite database and then from the server. onActivityCreated reads the page
 * position and category id from the arguments, builds the views and adapter, opens the database,
 * then starts LocalDataLoader, which either shows the cached rows or starts a first-page network
 * load. Server replies go to NewsListListHandler, which sets the page count and updates the
 * banner. On a refresh or on page 1 it replaces the adapter contents and rewrites this category's
 * cached rows on another thread; on later pages it appends. Pull-to-refresh, load-more and the
 * retry views all end in loadData, which cancels the previous request before posting a new one.
 */
package com.calvotro.xhb.focusapp.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.HeadPic;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.ui.IndexActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.BannerLayout;
import com.calvotro.xhb.focusapp.view.BannerUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 新闻的数据分页
 */
public class NewsFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Argument keys read by initData: POSITION is this page's index in the activity's ViewPager,
     * and ID is the category id.
     */
    public static final String POSITION = "position";
    public static final String ID = "id";

    /**
     * Category id, sent as type_id in every request and stored as fromIndex so cached rows can be
     * queried and deleted per category.
     */
    private int id;

    private View layout;
    private View loadingLayout;
    private View loadFailLayout;
    private View loadNullLayout;
    private XListView xlistview;

    /**
     * Allows one delayed refresh when the page becomes visible; RefreshRunnable clears it after
     * that refresh, and ShowLocalDataRunnable clears it when there is no cache, because that path
     * already loads page 1.
     */
    private boolean needRefresh = true;

    private DbUtils dbUtils;
    private ArrayAdapter<News> adapter;
    /**
     * Picks the adapter (1 gives the two-column one) and decides whether the banner starts, by
     * comparison with the ViewPager's current item.
     */
    private int pagerPosition;// 第几页
    /**
     * Set by loadData and cleared at the end of onSuccess or onFailure; onLoadMore does nothing
     * while it is set.
     */
    private boolean mLoading;// 是否在加载的标志位
    /**
     * Kept so the next loadData can cancel a request that is still running.
     */
    private HttpHandler<String> handler;
    private IndexActivity indexActivity;

    private BannerLayout bannerLayout;

    /**
     * Expects a reply shaped like {status, data:{page:{pageTotal}, list, headPic}}; a status of 1
     * is success, and any other status goes to the no-data branch of updateFailureState.
     */
    private class NewsListListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String response) throws Exception {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.optInt("status");
            if (status == 1) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // 设置页数
                xlistview.setPageCount(dataObject.getJSONObject("page").getInt("pageTotal"));

                List<News> newsLists = JsonUtil.toBeanList(dataObject.getString("list"),
                        new NewsListType());
                // Tagging every item with the category id lets saveData and LocalDataLoader find
                // this category's rows by fromIndex.
                for (int i = 0, size = newsLists.size(); i < size; i++) {
                    News news = newsLists.get(i);
                    news.setFromIndex(id);
                }
                List<HeadPic> headPics = JsonUtil
                        .toBeanList(dataObject.getString("headPic"), new HeadPicListType());
                for (int i = 0, size = headPics.size(); i < size; i++) {
                    HeadPic headPic = headPics.get(i);
                    headPic.setFromIndex(id);
                }
                if (headPics != null && headPics.size() != 0){
                    setHeaderData(headPics);
                }
                // Only a refresh or page 1 clears the list and rewrites the cache, so the database
                // holds just the first page; loading page 3 appends its 20 items and leaves the
                // cache as it was.
                if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                    adapter.clear();
                    saveData(newsLists, headPics);
                }

                if (newsLists != null && newsLists.size() != 0) {
                    adapter.addAll(newsLists);
                }


                if (adapter == null) {
                    adapter = new NewsListAdapter(indexActivity);
                    xlistview.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // The loading, failure and empty views are swapped for the list 300 ms later, in
                // ShowListRunnable.
                new Handler().postDelayed(new ShowListRunnable(), 300);// 延迟300毫秒后显示

            } else {
                // isTimeOut false marks a reply that arrived with a bad status, so an empty list
                // shows the no-data view rather than the failure view.
                updateFailureState(false);
            }
            mLoading = false;
        }

        class HeadPicListType extends TypeToken<List<HeadPic>> {
        }

        @Override
        public void onFailure(Throwable error) {
            updateFailureState(true);
            mLoading = false;
        }

        /**
         * Only a network failure shows the failure view. A bad status shows the no-data view only
         * when the adapter is empty, so items already on screen stay visible in both cases.
         */
        private void updateFailureState(boolean isTimeOut) {
            loadingLayout.setVisibility(View.GONE);// 隐藏加载条

            if (!adapter.isEmpty()) {// 当适配器中有数据时,显示网络错误提示listview显示出现到界面顶部的布局
                if (isTimeOut) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                } else {
                    loadFailLayout.setVisibility(View.GONE);
                }
                loadNullLayout.setVisibility(View.GONE);

            } else {// 当适配器中没有数据时,显示无分类文章标题的提示信息,且将listview上的提示布局隐藏
                if (isTimeOut) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                } else {
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.VISIBLE);
                }
            }

            xlistview.update(false);// 刷新界面，不要显示刷新时间
        }

        class ShowListRunnable implements Runnable {
            @Override
            public void run() {
                loadFailLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                // After a successful load, the no-data view appears only when the adapter holds no
                // items at all.
                loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                if (!xlistview.isShown() && adapter.getCount() != 0){
                    xlistview.setVisibility(View.VISIBLE);
                }
                xlistview.update(true);
            }
        }

        class NewsListType extends TypeToken<List<News>> {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept because initView looks up every child view from it.
        layout = inflater.inflate(R.layout.fragment_listview, null);
        return layout;
    }

    /**
     * The order matters: initData must run before initView, which reads pagerPosition, and dbUtils
     * must exist before loadingLocalData starts the thread that queries it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        indexActivity = (IndexActivity) getActivity();
        initData();
        initView();
        // Opens the database at version 5; UpgradeListener is called when an older schema version
        // is found.
        dbUtils = DbUtils.create(indexActivity, "xUtils.db", 5, new UpgradeListener());
        loadingLocalData();
    }

    class UpgradeListener implements DbUtils.DbUpgradeListener {
        @Override
        public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
            // On any version increase, the cached News and HeadPic tables are dropped instead of
            // migrated; saveData refills them on the next first-page load.
            if (newVersion > oldVersion) {
                try {
                    dbUtils.dropTable(News.class);
                    dbUtils.dropTable(HeadPic.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A refresh runs only when the page becomes visible, has not refreshed yet and already
        // shows cached items; an empty list is left to the first-page load already running.
        if (isVisibleToUser && needRefresh && adapter != null && adapter.getCount() != 0)// 当前页面可见
        {
            if (needRefresh) {
                new Handler().postDelayed(new RefreshRunnable(), 300);
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Clears needRefresh after starting the refresh, so later visibility changes do not trigger
     * another one.
     */
    class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            xlistview.onRefresh();
            needRefresh = false;
        }
    }

    /**
     * 从数据库中加载出数据
     */
    class LocalDataLoader extends Thread {
        /**
         * Written on the loader thread and read in ShowLocalDataRunnable on the UI thread; both
         * stay null if a query throws.
         */
        private List<News> list;
        private List<HeadPic> headPics;

        @Override
        public void run() {
            super.run();
            try {
                list = dbUtils.findAll(Selector.from(News.class).where("fromIndex", "=", id));
                headPics = dbUtils.findAll(Selector.from(HeadPic.class).where("fromIndex", "=", id));
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Views may only be changed on the UI thread, so the query results are handed over
            // through runOnUiThread.
            indexActivity.runOnUiThread(new ShowLocalDataRunnable());
        }

        class ShowLocalDataRunnable implements Runnable {
            @Override
            public void run() {
                if (list == null || list.size() == 0) {// 判断当设配器是已经有数据，无则刷新，有则不刷新
                    // No cache, or a failed query, falls through to a first-page network load;
                    // clearing needRefresh stops the visibility hint from sending a second
                    // request.
                    needRefresh = false;
                    loadFirstPageData();
                } else {
                    xlistview.setVisibility(View.VISIBLE);
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);

                    adapter.clear();

                    if (headPics != null && headPics.size() != 0){
                        setHeaderData(headPics);
                    }
                    adapter.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Cached rows count as page 1 of the list.
                    xlistview.setCurrentPage(1);
                }
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The arguments must be set; Bundle.getInt returns 0 for a missing key.
        pagerPosition = getArguments().getInt(POSITION);
        id = getArguments().getInt(ID);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        loadFailLayout = layout.findViewById(R.id.view_load_fail);
        loadNullLayout = layout.findViewById(R.id.view_load_null);

        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);

        loadingLayout = layout.findViewById(R.id.view_loading);
        xlistview = (XListView) layout.findViewById(R.id.xListView1);
        initHeaderView();
        xlistview.setVisibility(View.GONE);
        // Page position 1 shows items in two columns; every other page uses the single-column
        // NewsListAdapter.
        if (pagerPosition == 1) {
            adapter = new TwoColumnNewsAdapter(indexActivity);
        } else {
            adapter = new NewsListAdapter(indexActivity);
        }
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);

    }

    private void initHeaderView() {
        // The banner gets the activity's ViewPager and this page's position, and is added as a
        // list header before initView calls setAdapter.
        bannerLayout = new BannerLayout(indexActivity);
        bannerLayout.setActivityPager(indexActivity.getViewPager(), pagerPosition);
        xlistview.addHeaderView(bannerLayout);
    }

    private void setHeaderData(List<HeadPic> headPics) {
        if (headPics != null) {
            bannerLayout.setData(headPics);
            ViewPager pager = indexActivity.getViewPager();
            // The banner only auto-scrolls when this fragment's page is the one the activity's
            // ViewPager is showing.
            if (pager != null && pager.getCurrentItem() == pagerPosition) {
                bannerLayout.start();
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadingLocalData() {
        new LocalDataLoader().start();
    }

    public BannerLayout getBannerLayout() {
        return bannerLayout;
    }

    /**
     * 加载网络数据
     */
    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Request body: 20 items per page, the page number, type "article" and this category as
        // type_id.
        map.put("limit", 20);
        map.put("page", page);
        map.put("type", "article");
        map.put("type_id", id);

        if (handler != null) {
            handler.cancel(true);
        }
        handler = HttpUtil.post(indexActivity, ActionURL.NEW_LIST, map,
                new NewsListListHandler());
    }

    /**
     * Runs on a new thread. Locking on the activity makes saves from all fragments attached to it
     * run one at a time. Deleting before saving makes the cache for this category match the latest
     * first page.
     */
    private void saveData(final List<News> newsLists, final List<HeadPic> headPics) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (indexActivity) {
                    try {
                        dbUtils.delete(HeadPic.class, WhereBuilder.b("fromIndex", "=", id));
                        dbUtils.delete(News.class, WhereBuilder.b("fromIndex", "=", id));
                        if (newsLists != null) {
                            dbUtils.saveOrUpdateAll(newsLists);
                        }
                        if (headPics != null){
                            dbUtils.saveOrUpdateAll(headPics);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Reloads the page the XListView reports; onSuccess replaces the list instead of appending
        // while the list is refreshing.
        loadData(xlistview.getCurrentPage());
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }


    /***
     * 加载第一页的数据
     */
    public void loadFirstPageData() {
        // Hides the list, shows the loading view and resets paging to 1; used on first start with
        // no cache and when a retry view is tapped.
        xlistview.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);// 显示加载图片
        xlistview.reset();// 重置setXList的数据 当前页码重置为1
        xlistview.setCurrentPage(1);
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onClick(View v) {
        // Tapping either the failure view or the no-data view retries from page 1.
        switch (v.getId()) {
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
        }
    }

    public void setOnEnableListener(OnEnableListener listener) {

    }

    class OnEnableListener implements BannerUtil.Listener {

        @Override
        public void listener(int position) {
            if (position == 1)// 滑动pager的时候，listview事件传给pager
            {
                // Asks the list's parent views not to intercept the current touch gesture.
                xlistview.requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
