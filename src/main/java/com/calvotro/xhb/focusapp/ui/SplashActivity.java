/*
 * Launch screen that shows the splash ad cached under the ad preference key and starts AdService
 * to refresh it. After SHOW_TIME it opens MainActivity and finishes.
 */
package com.calvotro.xhb.focusapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.SplashAd;
import com.calvotro.xhb.focusapp.ui.main.AdService;
import com.calvotro.xhb.focusapp.util.JsonUtil;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 应用自己的启动页：显示上次缓存的启动广告，更新广告后进入主界面
 */
public class SplashActivity extends Activity {
    /**
     * Splash duration in milliseconds, so 2000 is two seconds.
     */
    private static final int SHOW_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        String ad = MyApplication.getInstance().getPreferencesConfig().getString("ad");
        // When no ad is cached the image stays empty, but the delay still runs.
        if (!TextUtils.isEmpty(ad)) {
            ImageView adImage = (ImageView) findViewById(R.id.adImage);
            // The stored string is SplashAd JSON; its bigThumb address is loaded into the view,
            // center-cropped.
            x.image().bind(adImage, JsonUtil.toBean(ad, SplashAd.class).getBigThumb(),
                    new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).build());
        }
        // 更新广告，下次启动时显示
        startService(new Intent(this, AdService.class));
        // new Handler() binds to the main thread's looper, so the runnable runs there after the
        // delay; finish then removes the splash from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, SHOW_TIME);
    }
}
