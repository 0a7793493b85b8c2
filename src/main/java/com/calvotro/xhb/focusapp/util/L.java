/*
 * Logging helper that writes to Logcat under one tag, and only while the static isDebug flag is
 * true.
 */
package com.calvotro.xhb.focusapp.util;

import android.util.Log;

//日志工具类
public class L {
    private static final String TAG = "focusapp";
    /**
     * Public and mutable, so setting it to false anywhere silences all of these logs.
     */
    public static boolean isDebug = true;

    public static void i(String msg) {
        if (isDebug) Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (isDebug) Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, msg);
    }

    public static void e(Throwable t) {
        if (isDebug) Log.e(TAG, t.getMessage(), t);
    }
}
