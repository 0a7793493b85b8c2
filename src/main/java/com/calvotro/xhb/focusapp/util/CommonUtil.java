package com.calvotro.xhb.focusapp.util;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

//公共方法
public class CommonUtil {

    /**
     * 默认的图片显示配置：内存和磁盘缓存
     */
    public static DisplayImageOptions.Builder getImageBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    /**
     * 圆角图片的显示配置
     */
    public static DisplayImageOptions.Builder getRoundedImageBuilder(int radius) {
        return getImageBuilder().displayer(new RoundedBitmapDisplayer(radius));
    }

    /**
     * 大图的高度，按屏幕宽度计算
     */
    public static int getItemImageHeight(Context context) {
        return (int) (ScreenUtils.getScreenWidth(context) / 1.75);
    }

    /**
     * 网页证书错误时不继续加载
     */
    public static void onReceivedSslError(Context context, WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
