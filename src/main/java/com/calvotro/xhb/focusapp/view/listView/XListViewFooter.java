/*
 * A footer row with a small spinner and a hint text. setState stores one of four states, shows the
 * spinner only while loading, and picks the hint that matches. An unknown value shows the normal
 * hint, but getState returns it as it was given.
 */
package com.calvotro.xhb.focusapp.view.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载更多：0 正常，1 加载中，2 加载失败，3 没有更多
 */
public class XListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_NO_MORE = 3;

    private ProgressBar progressBar;
    private TextView hintTxt;
    private int state;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 12dp converted to pixels, used both as the vertical padding and as the gap between the
        // spinner and the text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        hintTxt = new TextView(context);
        hintTxt.setPadding(padding, 0, 0, 0);
        hintTxt.setTextColor(0xff999999);
        addView(hintTxt);
        // Called here so the hint text is set before the first display.
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        switch (state) {
            case STATE_LOADING:
                hintTxt.setText("正在加载...");
                break;
            case STATE_FAILED:
                hintTxt.setText("加载失败，点击重试");
                break;
            case STATE_NO_MORE:
                hintTxt.setText("没有更多了");
                break;
            default:
                hintTxt.setText("查看更多");
                break;
        }
    }

    public int getState() {
        return state;
    }
}
