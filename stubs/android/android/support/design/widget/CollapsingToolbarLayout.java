/*
 * Replacement for the design library's CollapsingToolbarLayout: a FrameLayout that its
 * AppBarLayout shortens by the collapsed amount, scrolling its content up while its Toolbar and
 * the title stay pinned; the title shows over the Toolbar at the collapsed title gravity.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toolbar;

public class CollapsingToolbarLayout extends FrameLayout {
    private final TextView title;
    private int fullHeight;
    int collapse;

    public CollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In this stub the title is a white single-line TextView shown only over the Toolbar,
        // whereas the design library's layout draws its title itself and animates it from an
        // expanded to a collapsed position.
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setSingleLine();
        title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void setCollapsedTitleGravity(int gravity) {
        title.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setTitle(CharSequence text) {
        if (title.getParent() == null) {
            addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        title.setText(text);
    }

    private Toolbar toolbar() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Toolbar) {
                return (Toolbar) getChildAt(i);
            }
        }
        return null;
    }

    /** The toolbar's height: the height it collapses to. */
    @Override
    public int getMinimumHeight() {
        Toolbar toolbar = toolbar();
        return toolbar == null ? super.getMinimumHeight() : toolbar.getMeasuredHeight();
    }

    int range() {
        return Math.max(0, fullHeight - getMinimumHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fullHeight = getMeasuredHeight();
        collapse = Math.min(collapse, range());
        setMeasuredDimension(getMeasuredWidth(), fullHeight - collapse);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Toolbar toolbar = toolbar();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != toolbar && child != title) {
                child.offsetTopAndBottom(-collapse);
            }
        }
        if (toolbar != null && title.getParent() != null) {
            title.layout(0, toolbar.getTop(), right - left, toolbar.getBottom());
        }
    }
}
