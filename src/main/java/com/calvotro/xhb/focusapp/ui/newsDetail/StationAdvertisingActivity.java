/*
 * Shows an advertising page taken from a News object in the intent, with a title bar, a back
 * button and a "more" button. When a user is logged in, the ad URL gets that user's token as a
 * query parameter before the WebView loads it. The "more" dialog reloads the page for option 0,
 * only closes for option 1, and for option 2 opens the plain ad URL, with no token, in an external
 * viewer.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;

import java.io.Serializable;

public class StationAdvertisingActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String NEWS = "news";
	private TextView titleTxt;
	private String adUrl;
	private String bigThumb;
	private ImageView backImageView;
	private ImageView moreImageView;
	private StationAdvertisingDialog stationAdvertisingDialog;
	private WebView webView;
	private String title;
	/**
	 * Query suffix added to adUrl; it stays empty when nobody is logged in, so adUrl + token is
	 * then just adUrl.
	 */
	String token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationadvertising);
		Serializable object = getIntent().getSerializableExtra(NEWS);
		// Any extra that is not a News, including none, closes the activity before any view is set
		// up.
		if (object instanceof News) {
			News news = (News) object;
			title = news.getTitle();
			adUrl = news.getAdUrl();
			bigThumb = news.getBigThumb();
			initView();
		} else {
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		titleTxt = (TextView) findViewById(R.id.stationadvertising_title);
		titleTxt.setText(title);
		backImageView = (ImageView) findViewById(R.id.stationadvertising_back);
		backImageView.setOnClickListener(this);
		moreImageView = (ImageView) findViewById(R.id.stationadvertising_more);
		moreImageView.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.stationadvertising_wbcontent);

		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			// Picks the separator from the URL: "page?id=5" gets "&token=…" and "page" gets
			// "?token=…".
			if (adUrl.contains("?")) {
				token = "&token=" + user.getToken();
			} else {
				token = "?token=" + user.getToken();
			}
		}
		WebSettings websetting = webView.getSettings();
		websetting.setJavaScriptEnabled(true);
		// DOM storage is turned on together with JavaScript for the ad page.
		websetting.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here keeps navigation in this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				CommonUtil.onReceivedSslError(context, view, handler, error);
			}
		});

		webView.loadUrl(adUrl + token);

		stationAdvertisingDialog = new StationAdvertisingDialog(this);
		stationAdvertisingDialog
				.setOnButtonClickListener(new StationAdvertisingDialog.OnButtonClickListener() {
					@Override
					public void onClick(int position) {
						// The dialog closes before the chosen action runs.
						stationAdvertisingDialog.dismiss();
						switch (position) {
						case 0:
							// Reloads with the same token suffix used for the first load.
							webView.loadUrl(adUrl + token);
							break;
						case 1:
							break;
						case 2:
							// Hands adUrl without the token to whatever app handles ACTION_VIEW
							// for that address.
							Intent it = new Intent(Intent.ACTION_VIEW,
									Uri.parse(adUrl));
							startActivity(it);
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stationadvertising_back:
			finish();
			break;
		case R.id.stationadvertising_more:
			stationAdvertisingDialog.show();
			break;
		}
	}
}
