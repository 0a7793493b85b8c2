/*
 * Loads network images into ImageViews through the shared ImageLoader, using the cached default
 * options from CommonUtil, either as they are or clipped to a circle for avatars.
 */
package com.calvotro.xhb.focusapp.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

//网络图片显示
public class ImageUtils {

    public static void displayImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, CommonUtil.getImageBuilder().build());
    }

    /**
     * 圆形图片，用于头像
     */
    public static void displayRoundImage(ImageView imageView, String url) {
        // Uses the same cache options as displayImage, with a circle displayer added.
        ImageLoader.getInstance().displayImage(url, imageView,
                CommonUtil.getImageBuilder().displayer(new CircleBitmapDisplayer()).build());
    }
}
