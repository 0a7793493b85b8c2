/*
 * Stand-in for the JPush client SDK (push service, not rebuilt): it only records
 * whether the app asked for push to be on, so the settings screens can switch it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debug;
    private static boolean initialized;
    private static boolean stopped = true;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return !initialized || stopped;
    }
}
