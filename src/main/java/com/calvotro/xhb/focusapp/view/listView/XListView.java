/*
 * A ListView with a pull-to-refresh header, a load-more footer, and page counting. Dragging down
 * at the top makes the header's text taller. Releasing it past mRefreshHeight calls onRefresh,
 * which goes back to page 1 and asks the listener to reload. A footer click, or a user scroll to
 * the end, calls startLoadMore. Every refresh or load must end with update(success), because
 * mRefreshing and mLoadingMore block new loads until then.
 */
package com.calvotro.xhb.focusapp.view.listView;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 下拉刷新、滑到底部加载更多的ListView，并记录当前页码和总页数：
 * 刷新时页码回到1，每次成功加载(update(true))后页码加1
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Static, so every list with the same mUpdateTimeId shares one last-update time. Lists that
     * never set an id all share the empty key.
     */
    private static final Map<String, Long> updateTimes = new HashMap<>();

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private LinearLayout mHeader;
    private TextView mHeaderTxt;
    private XListViewFooter mFooter;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private int mCurrentPage = 1;
    private int mPageCount;
    private String mUpdateTimeId = "";
    private float mLastY = -1;
    /**
     * The pull distance of 60dp that switches the header to "release to refresh".
     */
    private int mRefreshHeight;
    private int mScrollState = SCROLL_STATE_IDLE;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderTxt = new TextView(context);
        mHeaderTxt.setTextColor(0xff999999);
        mHeaderTxt.setGravity(Gravity.CENTER);
        // The text view starts at height 0, so the header is hidden. Its height is the current
        // pull distance.
        mHeader.addView(mHeaderTxt, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeader, null, false);
        mFooter = new XListViewFooter(context);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooter, null, false);
        // Calls super because the overridden setter below only stores the listener and does not
        // register it.
        super.setOnScrollListener(this);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Another listener does not replace the list's own. It is stored here and called after the
     * list's handling in both scroll callbacks.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // Hides the footer as well as blocking loads. startLoadMore checks the flag too, so a
        // hidden footer cannot start a load.
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setUpdateTimeId(String id) {
        mUpdateTimeId = id;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * 回到第一页，清除刷新和加载状态
     */
    public void reset() {
        mCurrentPage = 1;
        mRefreshing = false;
        mLoadingMore = false;
        setHeaderHeight(0);
        mFooter.setState(XListViewFooter.STATE_NORMAL);
    }

    /**
     * 刷新：回到第一页后回调监听
     */
    public void onRefresh() {
        // Can also be called directly to refresh in code. The header opens to its full height only
        // when pull-to-refresh is enabled, but the listener is called either way.
        mRefreshing = true;
        mLoadingMore = false;
        mCurrentPage = 1;
        if (mPullRefreshEnable) {
            setHeaderHeight(mRefreshHeight);
            mHeaderTxt.setText("正在刷新...");
        }
        mFooter.setState(XListViewFooter.STATE_NORMAL);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * 一次加载结束；成功时记下刷新时间并翻到下一页
     */
    public void update(boolean success) {
        // Worked example: with mPageCount 3, a successful load of page 1 sets the page to 2, and
        // the third success sets it to 4, which shows "no more". A failure leaves the page
        // unchanged and sets the footer back to normal, not to the failed state.
        mRefreshing = false;
        mLoadingMore = false;
        setHeaderHeight(0);
        if (success) {
            updateTimes.put(mUpdateTimeId, System.currentTimeMillis());
            mCurrentPage++;
        }
        // A page count of 0 means the total is unknown, so the footer is never marked "no more".
        boolean noMore = success && mPageCount > 0 && mCurrentPage > mPageCount;
        mFooter.setState(noMore ? XListViewFooter.STATE_NO_MORE : XListViewFooter.STATE_NORMAL);
    }

    private void startLoadMore() {
        // A load is skipped when loading is disabled, when a refresh or load is still running,
        // when there is no listener, or when every page has loaded.
        if (!mPullLoadEnable || mRefreshing || mLoadingMore || mListener == null
                || mFooter.getState() == XListViewFooter.STATE_NO_MORE
                || (mPageCount > 0 && mCurrentPage > mPageCount)) {
            return;
        }
        mLoadingMore = true;
        mFooter.setState(XListViewFooter.STATE_LOADING);
        mListener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        View content = mHeader.getChildAt(0);
        // Values below 0 are clamped, so dragging up past the start just keeps the header closed.
        content.getLayoutParams().height = Math.max(0, height);
        content.requestLayout();
    }

    private int getHeaderHeight() {
        return mHeader.getChildAt(0).getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used because resizing the header moves the list under the
                // finger, and that would distort a view-relative delta.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Resizes only at the top of the list, and only when the pull is downward or the
                // header is already open, so dragging up shrinks an open header. Dividing by 1.8
                // damps the pull: a 90px drag opens 50px.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
                    Long time = updateTimes.get(mUpdateTimeId);
                    // The text switches to "release to refresh" past the threshold and adds the
                    // HH:mm of the last successful update for this list's id.
                    mHeaderTxt.setText((getHeaderHeight() > mRefreshHeight ? "松开刷新" : "下拉刷新")
                            + (time == null ? "" : "\n最近更新：" + DateFormat.format("HH:mm", time)));
                    // Consumed, so the list does not scroll while the header is being pulled.
                    return true;
                }
                break;
            default:
                // Up, cancel and all other actions land here. An open header starts a refresh if
                // it is past the threshold, and otherwise collapses.
                mLastY = -1;
                if (!mRefreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > mRefreshHeight) {
                        onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 用户滑到底部时自动加载下一页
        if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The total must be larger than the header and footer count, so a list with no data
            // rows never loads. The state must not be idle, so only a scroll that the user drives
            // triggers a load.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
