/*
 * Helper that an activity passes its touch events to. On a finger-down outside the bounds of one
 * EditText it hides the soft keyboard for that field and reports the event as handled.
 */
package com.calvotro.xhb.focusapp.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

//点击输入框以外的地方时隐藏软键盘
public class InputMethodUtil {
    private Context context;
    private EditText editText;

    public InputMethodUtil(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isShouldHideInput(ev)) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // Returning true tells the caller the touch was used here.
            return true;
        }
        return false;
    }

    private boolean isShouldHideInput(MotionEvent event) {
        int[] location = {0, 0};
        editText.getLocationInWindow(location);
        int left = location[0], top = location[1];
        // The comparisons are strict, so a touch exactly on an edge counts as outside; with left
        // 100 and width 200, x 150 is inside and x 300 is outside.
        return !(event.getX() > left && event.getX() < left + editText.getWidth()
                && event.getY() > top && event.getY() < top + editText.getHeight());
    }
}
