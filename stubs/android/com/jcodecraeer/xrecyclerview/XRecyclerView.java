/*
 * Replacement for XRecyclerView: the RecyclerView replacement with header views, a pull-to-refresh
 * at the top (when enabled) and a load-more that fires when the user scrolls to the end while no
 * load is running, each shown by an indicator until the app reports the load complete.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class XRecyclerView extends RecyclerView {
    private final ImageView refreshHeader;
    private final ProgressBar loadMoreFooter;
    private LoadingListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new ImageView(context);
        refreshHeader.setVisibility(GONE);
        items.addView(refreshHeader, 0);
        headers = 1;
        loadMoreFooter = new ProgressBar(context);
        loadMoreFooter.setVisibility(GONE);
        items.addView(loadMoreFooter);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /** The spinner styles are not reproduced: a plain ProgressBar shows. */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        refreshHeader.setImageResource(resId);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void addHeaderView(View view) {
        items.addView(view, headers++);
    }

    public void refreshComplete() {
        refreshing = false;
        refreshHeader.setVisibility(GONE);
        loadMoreComplete();
    }

    public void loadMoreComplete() {
        loadingMore = false;
        loadMoreFooter.setVisibility(GONE);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t > oldt && !canScrollVertically(1) && listener != null && loadingMoreEnabled && !loadingMore
                && !refreshing) {
            loadingMore = true;
            loadMoreFooter.setVisibility(VISIBLE);
            listener.onLoadMore();
        }
    }

    /**
     * Refresh starts only when a finger lifts after dragging down more than a quarter of the
     * list's height at the top, whereas XRecyclerView's header follows the finger and shows its
     * chosen progress style.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnabled && listener != null
                && !refreshing && !loadingMore && !canScrollVertically(-1) && event.getY() - downY > getHeight() / 4) {
            refreshing = true;
            refreshHeader.setVisibility(VISIBLE);
            listener.onRefresh();
        }
        return super.dispatchTouchEvent(event);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
