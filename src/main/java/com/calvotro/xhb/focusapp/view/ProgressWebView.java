/*
 * A WebView that draws a thin horizontal progress bar over its top edge while a page loads. The
 * bar is a child view placed with AbsoluteLayout parameters, updated from onProgressChanged and
 * hidden at 100. Because children scroll with the content, onScrollChanged moves the bar to the
 * current scroll offset. SSL errors are passed to CommonUtil.
 */
package com.calvotro.xhb.focusapp.view;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.util.CommonUtil;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar));
        // 3 dp high, e.g. a density of 2.0 gives 6 px; WebView is an AbsoluteLayout, so x and y of
        // 0 put the bar at the top left.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (3 * context.getResources().getDisplayMetrics().density), 0, 0));

        addView(progressbar);

        setWebViewClient(new MyWebviewCient());
        setWebChromeClient(new WebChromeClient());
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                // Brings the bar back when a new load starts after an earlier one finished.
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public class MyWebviewCient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            CommonUtil.onReceivedSslError(getContext(), view, handler, error);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        // Matching the scroll offset keeps the bar at the visible top instead of letting it scroll
        // away.
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
