/*
 * Turns the window's translucent status bar flag on or off; while it is on, the window's content
 * can draw under the status bar.
 */
package com.calvotro.xhb.focusapp.util;

import android.view.Window;
import android.view.WindowManager;

//透明状态栏
public class StatusBarCompat {

    public static void setTranslucentStatus(Window window, boolean on) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
