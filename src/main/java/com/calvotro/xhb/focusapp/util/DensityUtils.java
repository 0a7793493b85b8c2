/*
 * Converts dp to pixels using the screen density and adds 0.5 so the cast rounds to the nearest
 * pixel; 12 dp at density 1.5 gives 18.5, cast to 18 px.
 */
package com.calvotro.xhb.focusapp.util;

import android.content.Context;

public class DensityUtils {

    public static int dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
