/*
 * A vertical index bar of 27 entries, A to Z and then "#", each drawn centred in an equal band of
 * the view's height. Every touch event turns its y position into a band index and reports an
 * operation code with the index and the letter to the listener. The view consumes all touches.
 */
package com.calvotro.xhb.focusapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：按下、滑动、抬起时报告选中的字母
 */
public class CustomScrollBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnChooseListener onChooseListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 is converted with scaledDensity, so the letters follow the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public interface OnChooseListener {
        /**
         * @param op 0 按下，1 抬起，2 滑动，3 取消
         */
        void choose(int op, int index, String name);
    }

    public void setOnChooseListener(OnChooseListener listener) {
        onChooseListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Worked example: a height of 540 gives bands of 20px, so the baseline of "A" is at 20 − 5
        // = 15, a quarter band above the band's bottom.
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Worked example: with a height of 540, y = 270 gives 0.5 × 27 = 13.5, which is cut to 13,
        // "N". The clamp keeps drags outside the view in range: y = 600 gives 30, which becomes
        // 26, "#".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        int op;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                op = 0;
                break;
            case MotionEvent.ACTION_UP:
                op = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                op = 2;
                break;
            // ACTION_CANCEL and every other action, such as extra pointer events, report op 3.
            default:
                op = 3;
                break;
        }
        if (onChooseListener != null) {
            onChooseListener.choose(op, index, LETTERS[index]);
        }
        return true;
    }
}
