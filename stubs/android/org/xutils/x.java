/*
 * Replacement for xUtils 3's entry class org.xutils.x: holds the application
 * context and the image loader (image.ImageManager) that works with it.
 */
package org.xutils;

import android.app.Application;

import org.xutils.image.ImageManager;

public final class x {
    private static Application app;
    private static boolean debug;
    private static final ImageManager image = new ImageManager();

    private x() {
    }

    public static Application app() {
        return app;
    }

    public static ImageManager image() {
        return image;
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
