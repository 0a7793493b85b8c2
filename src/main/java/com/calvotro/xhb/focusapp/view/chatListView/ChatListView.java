/*
 * A ListView for chat history where older messages load from the top. Tapping the header text, or
 * a user scroll that shows the first item, calls startLoadMore. That method advances the page
 * counter before it calls the listener, and update(false) moves the counter back. The mLoading
 * flag blocks overlapping loads until update or reset is called.
 */
package com.calvotro.xhb.focusapp.view.chatListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 聊天列表：滑到顶部或点击顶部时先翻到下一页，再回调加载更早的消息
 */
public class ChatListView extends ListView implements AbsListView.OnScrollListener {
    private static final int SCROLL_DURATION = 400;

    private IXListViewListener mListener;
    private TextView mHeader;
    private boolean mLoading;
    /**
     * Page 1 is the page already shown. Each load of older messages asks the listener for the page
     * after it.
     */
    private int mCurrentPage = 1;
    /**
     * Stays 0 until setPageCount is called. Until then hasMore is false, so no load can start and
     * the header is blank.
     */
    private int mPageCount;
    private int mScrollState = SCROLL_STATE_IDLE;

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        mHeader.setPadding(0, padding, 0, padding);
        mHeader.setTextColor(0xff999999);
        mHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Added as a non-selectable header, so it does not count as a message row when tapped.
        addHeaderView(mHeader, null, false);
        setOnScrollListener(this);
        updateHeader();
    }

    public interface IXListViewListener {
        void onLoadMore();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * 底部不加载，只在顶部加载更早的消息
     */
    public void setPullLoadEnable(boolean enable) {
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        updateHeader();
    }

    public int getScrollDuration() {
        return SCROLL_DURATION;
    }

    /**
     * Returns to page 1 and drops any load in progress, for example when the conversation is
     * reloaded.
     */
    public void reset() {
        mCurrentPage = 1;
        mLoading = false;
        updateHeader();
    }

    /**
     * 一次加载结束；失败时退回未加载成功的那一页
     */
    public void update(boolean success) {
        // Worked example: if loading page 2 fails, the page goes back to 1, so the next attempt
        // requests page 2 again. The mLoading check keeps an update(false) with no load in
        // progress from lowering the page.
        if (!success && mLoading) {
            mCurrentPage--;
        }
        mLoading = false;
        updateHeader();
    }

    private boolean hasMore() {
        return mCurrentPage < mPageCount;
    }

    private void updateHeader() {
        // While a load runs the header shows the loading text, otherwise the "older messages"
        // prompt while pages remain, and otherwise nothing.
        mHeader.setText(mLoading ? "正在加载..." : hasMore() ? "查看更早的消息" : "");
    }

    private void startLoadMore() {
        if (mLoading || !hasMore() || mListener == null) {
            return;
        }
        mLoading = true;
        mCurrentPage++;
        updateHeader();
        mListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll that the user drives loads more. onScroll calls made while the state is
        // idle, such as those from layout at the top, are ignored.
        if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem == 0) {
            startLoadMore();
        }
    }
}
