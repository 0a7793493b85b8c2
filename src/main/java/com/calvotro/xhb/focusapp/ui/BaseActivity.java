/*
 * Base for the app's screens. On create it keeps the activity as context and inflates a
 * SwipeBackLayout that it attaches to the activity, which gives subclasses swipe-to-close. It also
 * offers a toast helper, a status bar colour setter and a back handler for title bars.
 */
package com.calvotro.xhb.focusapp.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.view.SwipeBackLayout;

//所有页面的基类：滑动返回、状态栏颜色、提示
public class BaseActivity extends FragmentActivity {
    /**
     * Set in onCreate; subclasses pass it as the Context for HTTP calls and new views.
     */
    protected Context context;
    protected SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipeback_layout, null);
        swipeBackLayout.attachToActivity(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void setStateBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21 (Lollipop), so on older devices this
        // call does nothing and the default bar colour stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        // swipeBackLayout is created in onCreate, so subclasses must call this only after
        // super.onCreate.
        swipeBackLayout.setEnableGesture(enable);
    }

    /**
     * 标题栏返回按钮
     */
    public void onBack(View v) {
        finish();
    }
}
