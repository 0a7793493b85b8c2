/*
 * Replacement for xUtils 3's entry class org.xutils.x: holds the application
 * context that the image loader of this folder works with.
 */
package org.xutils;

import android.app.Application;

public final class x {
    private static Application app;
    private static boolean debug;

    private x() {
    }

    public static Application app() {
        return app;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean on) {
            debug = on;
        }
    }
}
