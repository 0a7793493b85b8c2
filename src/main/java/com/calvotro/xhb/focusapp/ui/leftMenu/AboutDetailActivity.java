/*
 * Shows one About entry in a WebView. onCreate reads the entry from the intent extra; initView
 * then sets the title and configures the WebView, and initData posts the entry's id to the
 * ARTICLE_SINGLE_PAGE endpoint. RefreshHandler loads the reply's HTML content into the page and
 * keeps the description and share image URL in fields.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.About;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class AboutDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String ABOUT = "about";
    private About about;
    private WebView webView1;
    private TextView titleTxt;
    private String description;
    private String shareImgUrl;
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_detail);
        setStateBarColor(getResources().getColor(R.color.style_base));
        Serializable s = getIntent().getSerializableExtra(ABOUT);
        // instanceof is also false for a missing extra, so the activity finishes before initView
        // could dereference a null entry.
        if (s instanceof About) {
            about = (About) s;
            initView();
            initData();
        } else {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText(about.getTitle());
        findViewById(R.id.shareBtn).setOnClickListener(this);
        webView1 = (WebView) this.findViewById(R.id.stationadvertising_wbcontent);
        WebSettings s = webView1.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);

        webView1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps navigation inside
                // this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                CommonUtil.onReceivedSslError(context, view, handler, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareBtn:
                break;
        }
    }

    private void initData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", about.getId());
        HttpUtil.post(context, ActionURL.ARTICLE_SINGLE_PAGE, params, new RefreshHandler());
    }

    private class RefreshHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String string) throws Exception {
            JSONObject jsonobject = new JSONObject(string);
            int status = jsonobject.optInt("status");
            // data is read as text before the status check because on failure it carries the
            // message shown as a toast; on success it is parsed again as an object.
            String data = jsonobject.optString("data");
            if (status == 1) {
                JSONObject object = new JSONObject(data);
                description = object.optString("description");
                String content = object.optString("content");
                // replaceAll takes a regular expression, but this phrase holds no metacharacters,
                // so it is replaced literally by the app_name string resource.
                if (content.contains("今日看点")) {
                    content = content.replaceAll("今日看点", getString(R.string.app_name));
                }
                shareImgUrl = object.optString("share_file");
                // With a null base URL and history URL, the HTML string is rendered directly as
                // UTF-8 text/html.
                webView1.loadDataWithBaseURL(null, content, "text/html",
                        "utf-8", null);
            } else {
                if (!TextUtils.isEmpty(data))
                    showToast(data);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // Network failures put no content into the page; reporting is left to
            // HttpUtil.hasShowErrorToast.
            HttpUtil.hasShowErrorToast(e);
        }
    }

}
