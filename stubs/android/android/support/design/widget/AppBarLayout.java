/*
 * Replacement for the design library's AppBarLayout: a vertical LinearLayout whose
 * CollapsingToolbarLayout children collapse down to their toolbars as the scrolling list placed
 * inside it (after them; there is no CoordinatorLayout) scrolls up, and expand again when the
 * list is pulled down at its top. Listeners get the offset on each change and each layout.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();
    private int offset;

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Sums the collapse ranges of CollapsingToolbarLayout children only and ignores scroll flags,
     * unlike the design library's AppBarLayout, which sums the heights of children that carry
     * scroll flags.
     */
    public int getTotalScrollRange() {
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CollapsingToolbarLayout) {
                range += ((CollapsingToolbarLayout) getChildAt(i)).range();
            }
        }
        return range;
    }

    void setOffset(int newOffset) {
        newOffset = Math.max(-getTotalScrollRange(), Math.min(0, newOffset));
        if (newOffset == offset) {
            return;
        }
        offset = newOffset;
        int rest = -offset;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CollapsingToolbarLayout) {
                CollapsingToolbarLayout child = (CollapsingToolbarLayout) getChildAt(i);
                child.collapse = Math.min(rest, child.range());
                rest -= child.collapse;
                child.requestLayout();
            }
        }
        dispatchOffset();
    }

    private void dispatchOffset() {
        for (OnOffsetChangedListener listener : new ArrayList<>(listeners)) {
            listener.onOffsetChanged(this, offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        dispatchOffset();
    }

    /**
     * This stub takes nested scrolls itself, whereas in the design library AppBarLayout's
     * CoordinatorLayout behavior drives the scrolling.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy > 0) {
            int old = offset;
            setOffset(offset - dy);
            consumed[1] = old - offset;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed < 0) {
            setOffset(offset - dyUnconsumed);
        }
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
