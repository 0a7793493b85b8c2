/*
 * A ScrollView that reports a single offset to its listener. While scrolling the offset is the
 * negated scroll position. During a pull-down at the very top it is half the finger's travel, as a
 * positive number. A separate listener fires when a downward scroll reaches the bottom of the
 * first child.
 */
package com.calvotro.xhb.focusapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 报告滚动位置(顶部下拉为正，向上滚动为负)，滚到底部时加载更多
 */
public class CustomScrollView extends ScrollView {
    private OnScrollChangedListener onScrollChangedListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * −1 means no pull is in progress. It is set at the first move while the view is at the top,
     * and cleared on release or cancel.
     */
    private float startY = -1;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollChangedListener {
        void change(int top);
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * Posted so the scroll runs after pending layout, when the child's final height is known.
     */
    public void scrollToBottom() {
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.change(-t);
        }
        View child = getChildAt(0);
        // Fires only on downward movement that reaches the bottom. Worked example: with a 2000px
        // child and an 800px view, it fires once t is 1200 or more.
        if (onLoadMoreListener != null && child != null && t > oldt
                && t + getHeight() >= child.getHeight()) {
            onLoadMoreListener.loadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Worked example: a finger 100px below startY gives a pull of 50. Returning true
                // skips ScrollView's handling, so the content stays still while the listener shows
                // the pull.
                if (getScrollY() == 0) {
                    if (startY < 0) {
                        startY = ev.getY();
                    }
                    int pull = (int) ((ev.getY() - startY) / 2);
                    if (pull > 0 && onScrollChangedListener != null) {
                        onScrollChangedListener.change(pull);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release after a pull, reports −scrollY (usually 0 at the top) so the listener
                // can return to its resting state.
                if (startY >= 0 && onScrollChangedListener != null) {
                    onScrollChangedListener.change(-getScrollY());
                }
                startY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
