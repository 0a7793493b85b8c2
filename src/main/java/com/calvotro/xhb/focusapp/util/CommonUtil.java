/*
 * Shared helpers for image-loader options, list image height, WebView SSL errors and opening a
 * tapped news item. BigItemClick sends ad items to adClick, which uses adIo to choose between the
 * browser and an in-app page, and opens any other item in the news detail screen.
 */
package com.calvotro.xhb.focusapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.StationAdvertisingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

//公共方法
public class CommonUtil {

    /**
     * 默认的图片显示配置：内存和磁盘缓存
     */
    public static DisplayImageOptions.Builder getImageBuilder() {
        // Images are kept in the memory and disk caches for reuse, and considerExifParams applies
        // the image's EXIF orientation.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    /**
     * 圆角图片的显示配置
     */
    public static DisplayImageOptions.Builder getRoundedImageBuilder(int radius) {
        // Built on the default options, so rounded images are cached the same way.
        return getImageBuilder().displayer(new RoundedBitmapDisplayer(radius));
    }

    /**
     * 大图的高度，按屏幕宽度计算
     */
    public static int getItemImageHeight(Context context) {
        // The height is the screen width divided by 1.75; a 1080 px wide screen gives 617 px.
        return (int) (ScreenUtils.getScreenWidth(context) / 1.75);
    }

    /**
     * 网页证书错误时不继续加载
     */
    public static void onReceivedSslError(Context context, WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the page load on any certificate error.
        handler.cancel();
    }

    /**
     * 点击列表或轮播中的一条：广告按广告方式打开，其他打开文章详情
     */
    public static void BigItemClick(Context context, News news) {
        // The constant is compared first, so a null type takes the detail branch instead of
        // throwing.
        if ("ad".equals(news.getType())) {
            adClick(context, news);
        } else {
            Intent intent = new Intent(context, NewsDetailActivity.class);
            // The detail screen receives only the id, under the news_id key.
            intent.putExtra("news_id", news.getId());
            context.startActivity(intent);
        }
    }

    /**
     * 广告：adIo为0用浏览器打开，为1在应用内打开
     */
    public static void adClick(Context context, News news) {
        // adIo values other than 0 and 1 open nothing.
        if (news.getAdIo() == 0) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getAdUrl())));
        } else if (news.getAdIo() == 1) {
            Intent intent = new Intent(context, StationAdvertisingActivity.class);
            // The whole News object is passed as an extra, so News has to be Serializable or
            // Parcelable for this call to compile.
            intent.putExtra("news", news);
            context.startActivity(intent);
        }
    }
}
