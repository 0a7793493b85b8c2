/*
 * A switch-style view that draws a pill track, green when checked and grey when not, with a white
 * knob at the right or left end. It is clickable but never flips on its own. A click handler must
 * call toggle or setChecked, and both redraw through invalidate.
 */
package com.calvotro.xhb.focusapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击不会自己切换，由页面调用toggle()
 */
public class ToggleButton extends View {
    private boolean checked;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(checked ? 0xff4cd964 : 0xffcccccc);
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits one radius in from the chosen end. Its radius is 2px smaller than
        // the track's, which leaves a thin rim of track colour around it.
        canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
    }
}
