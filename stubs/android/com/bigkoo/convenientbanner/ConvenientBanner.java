/*
 * Replacement for ConvenientBanner: a ViewPager of pages made by the given holders, which turns to
 * the next page (after the last, back to the first) every interval while turning is on and no finger
 * is on it, and reports clicks on a page with its data index.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    /** Only the default (plain sliding) transition exists. */
    public enum Transformer {
        DefaultTransformer
    }

    private final ViewPager pager;
    private CBPageAdapter<T> adapter;
    private boolean turning;
    private long interval;
    OnItemClickListener onItemClickListener;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                // After the last page the pager jumps back to the first, rather than looping on as
                // ConvenientBanner's endless pager does.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> holderCreator,
                                        List<T> data) {
        adapter = new CBPageAdapter<>(this, holderCreator, data);
        pager.setAdapter(adapter);
        return this;
    }

    public ConvenientBanner<T> setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.setOnPageChangeListener(listener);
        return this;
    }

    public ConvenientBanner<T> setPageTransformer(Transformer transformer) {
        // Ignores the transformer, so pages always slide plainly, whereas ConvenientBanner applies
        // the chosen transformer to its pager.
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public ConvenientBanner<T> startTurning(long interval) {
        stopTurning();
        this.interval = interval;
        turning = true;
        postDelayed(turn, interval);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turn);
        } else if (turning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            postDelayed(turn, interval);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turn);
            postDelayed(turn, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
