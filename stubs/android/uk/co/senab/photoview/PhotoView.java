/*
 * Replacement for PhotoView: an ImageView that a double tap zooms to twice its size around the
 * tapped point, a drag then moves, and a second double tap returns to normal size.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final GestureDetector taps;
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap only toggles between 1× and 2×, and there is no pinch zoom; PhotoView
                // cycles through its minimum, medium and maximum scales.
                float scale = getScaleX() > 1 ? 1 : 2;
                setPivotX(e.getX());
                setPivotY(e.getY());
                setScaleX(scale);
                setScaleY(scale);
                setTranslationX(0);
                setTranslationY(0);
                return true;
            }
        });
    }

    /** Keeps a ViewPager parent from taking drags while zoomed. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return getScaleX() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getScaleX() > 1) {
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return taps.onTouchEvent(event) | super.onTouchEvent(event);
    }
}
