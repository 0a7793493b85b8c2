/*
 * Replacement for xUtils 3's org.xutils.common.util.DensityUtil: dp to pixels
 * with the app's density (the system's when x has no application).
 */
package org.xutils.common.util;

import android.content.res.Resources;

import org.xutils.x;

public class DensityUtil {

    public static int dip2px(float dpValue) {
        Resources resources = x.app() != null ? x.app().getResources() : Resources.getSystem();
        return (int) (dpValue * resources.getDisplayMetrics().density + 0.5f);
    }
}
