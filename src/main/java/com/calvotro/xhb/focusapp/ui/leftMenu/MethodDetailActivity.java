/*
 * Shows the news articles that belong to one Method passed in the launching Intent, under a header
 * with the method's image and name that collapses as the list scrolls down. onCreate builds the
 * views, reads the Method and finishes the activity when the extra is missing, then requests page
 * 1. loadData posts the paged query, and NewsListListHandler fills the adapter and switches
 * between the loading, failure, empty and list views. TitleScrollListener animates the header
 * between its measured full height and the title_height dimension, and ScrollCooldownHandler
 * re-enables those animations 500 ms after each one starts.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.Method;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.main.NewsListAdapter;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.ScreenUtils;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.BannerUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MethodDetailActivity extends BaseActivity implements
        XListView.IXListViewListener, View.OnClickListener {

    /**
     * Intent extra key under which the caller must put a Serializable Method; any other value
     * makes initData finish the activity.
     */
    public static final String METHOD = "method";
    private Method method;

    private ImageView titleImg;
    private TextView titleTxt;
    private XListView xlistview;
    private View loadingLayout;
    private View loadFailLayout;
    private View loadNullLayout;
    private View titleLayout;

    private ArrayAdapter<News> adapter;
    private BannerUtil bannerUtil;
    /**
     * Set by loadData and cleared by the response handler; onLoadMore checks it, onRefresh does
     * not.
     */
    private boolean mLoading;

    /**
     * 防止onScroll方法在很短的时间内重复调用
     */
    private boolean canRefreshHeght = true;
    /**
     * 用于限制onScroll方法的时间
     */
    Handler handler = new ScrollCooldownHandler();

    /**
     * Holds the previous first visible position, compared with the new one to tell scroll
     * direction; it is only updated while canRefreshHeght is true.
     */
    protected int lastVisibleItem;// 标记滑动方向

    /**
     * maxTitleHeight is the header's measured full height, minTitleHeight its collapsed height
     * from R.dimen.title_height, and deltaHeight their difference, used as the divisor for the
     * image alpha.
     */
    private int deltaHeight;
    private float minTitleHeight;
    private float maxTitleHeight;

    private DisplayImageOptions options = CommonUtil.getImageBuilder().build();
    /**
     * Handle of the last request started by loadData, kept so the next load or onDestroy can
     * cancel it.
     */
    private HttpHandler<String> httpHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_method_detail);
        // Views must be looked up first because initData writes the image and name into them.
        initView();
        initData();
        // Loading starts only when initData accepted a Method, since loadData reads its id;
        // otherwise finish() has already been called.
        if (method != null) {
            loadFirstPageData();
        }
    }

    private void initData() {
        Serializable serializable = getIntent().getSerializableExtra(METHOD);
        if (serializable instanceof Method) {
            method = (Method) serializable;
            ImageLoader.getInstance().displayImage(method.getImg(), titleImg,
                    options);
            titleTxt.setText(method.getName());

            ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
            // The header height is a fixed share of the screen width: on a 1080 px screen, 1080 /
            // 4.26 ≈ 253.5, truncated to 253 px.
            lp.height = (int) (ScreenUtils.getScreenWidth(context) / 4.26);
            titleLayout.requestLayout();

            // The height is read after the layout pass applies the new value; the runnable runs
            // later on the UI thread, so minTitleHeight below is already set when it computes
            // deltaHeight.
            titleLayout.post(new TitleHeightRunnable());

            minTitleHeight = getResources().getDimension(R.dimen.title_height);

        } else {
            finish();
        }
    }

    private void initView() {
        titleLayout = findViewById(R.id.titleLayout);
        titleImg = (ImageView) findViewById(R.id.titleImg);
        titleTxt = (TextView) findViewById(R.id.titleTxt);

        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);

        loadingLayout = findViewById(R.id.view_loading);
        xlistview = (XListView) findViewById(R.id.xListView1);
        xlistview.setVisibility(View.GONE);

        adapter = new NewsListAdapter(context, false);

        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);

        xlistview.setOnScrollListener(new TitleScrollListener());
    }

    /**
     * Requests one page of 20 articles for this Method's id and hides the failure and empty views
     * first; the reply goes to NewsListListHandler.
     */
    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("limit", 20);
        params.put("page", page);
        params.put("type", "article");
        params.put("type_id", method.getId());

        // Cancels the previous request before starting this one, so only the latest handle is
        // kept.
        if (httpHandler != null) {
            httpHandler.cancel(true);
        }
        httpHandler = HttpUtil.post(context, ActionURL.NEW_LIST, params,
                new NewsListListHandler());
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Reloads the list's current page; the handler clears the adapter because the list reports
        // that it is refreshing.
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

    /**
     * Hides the list behind the loading view and resets it to page 1; used on start and when the
     * failure or empty view is tapped.
     */
    public void loadFirstPageData() {
        xlistview.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        int showPage = xlistview.getCurrentPage();
        loadData(showPage);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending cooldown message and cancels the open request so neither runs against
        // the destroyed activity.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    private class NewsListListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            if (status == 1) {
                JSONObject data = json.optJSONObject("data");
                // pageTotal tells the list how many pages exist for its load-more paging.
                int pageCount = data.getJSONObject("page").getInt("pageTotal");
                xlistview.setPageCount(pageCount);
                String list = data.getString("list");
                List<News> articles = JsonUtil.toBeanList(list, new NewsListTypeToken());
                // A refresh or page 1 replaces the contents; later pages append, e.g. page 2 adds
                // its up to 20 items after those of page 1.
                if (xlistview.isRefreshing()
                        || xlistview.getCurrentPage() == 1) {
                    adapter.clear();
                }

                if (articles == null || articles.size() == 0) {
                } else {
                    adapter.addAll(articles);
                }
                if (adapter == null) {
                    adapter = new NewsListAdapter(context);
                    xlistview.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                    if (bannerUtil != null)
                        bannerUtil.notifyDataSetChanged();
                }

                // The views are switched 300 ms later by LoadCompleteRunnable.
                new Handler().postDelayed(new LoadCompleteRunnable(), 300);
            } else {
                updateFailureState(false);
            }
            // Cleared on both status branches so load-more can run again.
            mLoading = false;
        }

        @Override
        public void onFailure(Throwable e) {
            updateFailureState(true);

            mLoading = false;
        }

        /**
         * failure is true for a network error and false for a response whose status is not 1. With
         * items already listed, the empty view stays hidden and only a network error shows the
         * failure view; with no items, a network error shows the failure view and a bad status
         * shows the empty view.
         */
        private void updateFailureState(boolean failure) {
            loadingLayout.setVisibility(View.GONE);
            if (!adapter.isEmpty()) {
                if (failure) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                } else {
                    loadFailLayout.setVisibility(View.GONE);
                }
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


        class NewsListTypeToken extends TypeToken<List<News>> {
        }

        class LoadCompleteRunnable implements Runnable {

            @Override
            public void run() {
                loadFailLayout.setVisibility(View.GONE);// 隐藏网络访问失败图
                loadingLayout.setVisibility(View.GONE);// 隐藏加载中
                // The empty view appears only when no items are loaded, and the list is made
                // visible only when it has items.
                loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                        : View.GONE);
                if (!xlistview.isShown() && adapter.getCount() != 0) {
                    xlistview.setVisibility(View.VISIBLE);
                }
                xlistview.update(true);
            }

        }

    }

    /**
     * 上下滑动时标题栏的显示变化
     */
    class TitleScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            final int height = titleLayout.getHeight();

            if (canRefreshHeght) {
                // Collapses only when scrolling toward later items while the header is exactly at
                // full height, so a header that is mid-animation or already collapsed is left
                // alone.
                if (firstVisibleItem > lastVisibleItem && height == maxTitleHeight) {
                    // 当向下滑动并且标题栏高度为最大时
                    canRefreshHeght = false;
                    ValueAnimator animator = ValueAnimator.ofInt((int) maxTitleHeight, (int) minTitleHeight);
                    animator.addUpdateListener(new ShrinkUpdateListener());
                    animator.setDuration(500);
                    animator.start();

                    // Blocks further header changes for the 500 ms the animation runs;
                    // ScrollCooldownHandler lifts the block.
                    handler.sendEmptyMessageDelayed(0, 500);
                } else if (
                        (firstVisibleItem == 1 && lastVisibleItem == 2)
                                | (firstVisibleItem == 0 && lastVisibleItem == 1)) {
                    // 或者那种向上滑动位listView.setSelection(0)的情况
                    if (height == minTitleHeight) {
                        // Expands only from the fully collapsed height, when the first visible
                        // item moves back from 2 to 1 or from 1 to 0, that is, upward at the top
                        // of the list.
                        canRefreshHeght = false;
                        ValueAnimator animator = ValueAnimator.ofInt((int) minTitleHeight, (int) maxTitleHeight);
                        animator.addUpdateListener(new ExpandUpdateListener());
                        animator.setDuration(500);
                        animator.start();

                        handler.sendEmptyMessageDelayed(0, 500);
                    }

                }
                // Not updated during the cooldown, so the next comparison uses the position seen
                // before the animation started.
                lastVisibleItem = firstVisibleItem;
            }
        }

        class ShrinkUpdateListener implements ValueAnimator.AnimatorUpdateListener {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();

                // The image fades with the height: with a max of 253 and a min of 144 px,
                // deltaHeight is 109, so at 198 px alpha is (198 − 144) / 109 ≈ 0.5, at 144 it is
                // 0 and at 253 it is 1.
                titleImg.setAlpha((lp.height - minTitleHeight) / deltaHeight);
                titleLayout.requestLayout();
            }
        }

        class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();

                // Same fade as in the shrink listener, here rising from 0 toward 1 as the header
                // grows.
                titleImg.setAlpha((lp.height - minTitleHeight) / deltaHeight);
                titleLayout.requestLayout();
            }
        }
    }

    class TitleHeightRunnable implements Runnable {

        @Override
        public void run() {
            // Captures the full height set in initData as the upper bound for both animations.
            maxTitleHeight = titleLayout.getHeight();
            deltaHeight = (int) (maxTitleHeight - minTitleHeight);
        }
    }

    class ScrollCooldownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Re-enables header animations once the delayed message sent from onScroll arrives.
            canRefreshHeght = true;
        }
    }
}
