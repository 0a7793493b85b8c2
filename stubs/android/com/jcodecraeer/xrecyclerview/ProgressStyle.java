/*
 * Replacement for XRecyclerView's ProgressStyle: the name of the spinner style that the app asks
 * for (XRecyclerView's replacement shows a plain ProgressBar whatever the style).
 */
package com.jcodecraeer.xrecyclerview;

public class ProgressStyle {
    public static final int BallSpinFadeLoader = 22;
}
