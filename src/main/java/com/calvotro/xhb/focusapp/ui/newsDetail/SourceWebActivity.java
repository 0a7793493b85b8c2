/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript turned on. Links
 * followed inside the page load in the same WebView, and SSL errors go to
 * CommonUtil.onReceivedSslError.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;

public class SourceWebActivity extends BaseActivity{
	/**
	 * Intent extra key for the address to load.
	 */
	public static final String URL = "url";
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_source_web);
		url = getIntent().getStringExtra(URL);
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				CommonUtil.onReceivedSslError(context, view, handler, error);
			}
		});
	}
}
