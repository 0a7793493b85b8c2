/*
 * Shows one activity: it fetches the record named by the ACTIVITY_ID intent extra, fills in the
 * cover image, title, time, place, fee and head-count fields, renders the HTML body in a WebView
 * and lists comments below it with paged loading. onCreate runs initData before initView because
 * the comment adapter built in initData is bound to the list in initView. The detail request is
 * also sent from initData, so DetailHandler's call to updateUI relies on the views and WebView
 * that are set up afterwards. mPage and the footer state together drive comment paging. myView,
 * myCallBack and videoViewShow track fullscreen video and are shared by the chrome client and the
 * back handling.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.ActivitysDetail;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.ui.SplashActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.CommentSubDialog;
import com.calvotro.xhb.focusapp.ui.newsDetail.ImageShowActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailCommentAdapter;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.PreferencesConfig;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.CustomListView;
import com.calvotro.xhb.focusapp.view.CustomScrollView;
import com.calvotro.xhb.focusapp.view.listView.XListViewFooter;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活动
 * 
 */
public class ActivitysDetailActivity extends BaseActivity implements
		View.OnClickListener, CustomScrollView.OnLoadMoreListener {
	public static final String ACTIVITY_ID = "activity_id";// 活动ID
	/**
	 * Message codes handled by MessageHandler: MSG_SHOW hides the loading and error overlays, and
	 * MSG_DESTROY clears the page after the screen is left.
	 */
	public static final int MSG_SHOW = 3242;
	public static final int MSG_DESTROY = 5431;
	public String activity_id;
	private ImageView image;// 封面图片
	private DisplayImageOptions options;
	private Button joinBtn;
	private ActivitysDetail detail;
	private TextView activitysdetail_title;
	private WebView webView;
	private CustomScrollView scrollView;
	private NewsDetailCommentAdapter adapter;
	private CustomListView commentListView;
	/**
	 * Body text size in px, inserted into the page CSS; initData replaces this default with 20 or
	 * 16 from the font_big preference before any page is built.
	 */
	private int fontSize = 13;
	private CommentSubDialog commentSubDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new MessageHandler();
	/**
	 * Copy of the flow_state preference; when it is false, the page's noWifi() query always
	 * answers false.
	 */
	private boolean flowState;
	boolean isPraise = false;
	private XListViewFooter footer;
	/**
	 * Next comment page to request; it is set to 2 once the detail response has delivered the
	 * first page, then advanced after each successful page load.
	 */
	private int mPage = 1;
	private MyChromeClient chromeClient;// 自定义的WebChromeClient
	private ViewGroup baseLayout; // 视频容器
	private ViewGroup containerLayout; // 视频容器

	private View loadingLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	private WebChromeClient.CustomViewCallback myCallBack = null;

	private View myView = null;
	private boolean videoViewShow;
	/**
	 * Wi-Fi state is captured once in onCreate and never refreshed; it is reported to the page
	 * through noWifi().
	 */
	private boolean noWifi = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitys_detail);
		noWifi = isWifiDisconnected();
		options = CommonUtil.getImageBuilder().build();
		commentSubDialog = new CommentSubDialog(this);
		commentSubDialog.setOnSubSuccessListener(new SubSuccessListener());
		initData();
		initView();
		initWebView(savedInstanceState);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		String activityId = getIntent().getStringExtra(ACTIVITY_ID);
		// A missing or empty id closes the screen, and activity_id then keeps its null value.
		if (TextUtils.isEmpty(activityId)) {
			finish();
		} else {
			this.activity_id = activityId;
		}
		// 评论功能初始化
		adapter = new NewsDetailCommentAdapter(context, activityId, NewsDetailCommentAdapter.TYPE_ACTIVITYS);
		PreferencesConfig config = new PreferencesConfig(context);
		fontSize = config.getBool("font_big") ? 20 : 16;
		flowState = config.getBool("flow_state");
		// The detail request is sent here, before initView and initWebView have run.
		loadData();
	}

	private void initView() {
		baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
		containerLayout = (ViewGroup) findViewById(R.id.containerLayout);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadingLayout = findViewById(R.id.view_loading);
		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		scrollView.setOnLoadMoreListener(this);
		image = (ImageView) findViewById(R.id.image);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// Keeps the cover at a width-to-height ratio of 1.7; on a 1080 px-wide screen the height
		// becomes 635 px.
		params.height = (int) (getResources().getDisplayMetrics().widthPixels / 1.7);
		image.requestLayout();
		activitysdetail_title = (TextView) findViewById(R.id.activitysdetail_title);
		joinBtn = (Button) findViewById(R.id.joinBtn);
		joinBtn.setOnClickListener(this);
		commentListView = (CustomListView) findViewById(R.id.commentListView);
		commentListView.setAdapter(adapter);
		findViewById(R.id.shareBtn).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		findViewById(R.id.commentBtn).setOnClickListener(this);
		footer = (XListViewFooter) findViewById(R.id.footer);
		footer.setState(XListViewFooter.STATE_NORMAL);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The detail call takes the id under activity_id and returns the first 20 comments along
		// with it; the token is added only for a signed-in user.
		params.put(ACTIVITY_ID, activity_id);
		params.put("limit", 20);
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			params.put("token", user.getToken());
		}
		HttpUtil.post(context, ActionURL.ACTIVITY_DETAIL, params,
				new DetailHandler());
	}

	@SuppressLint("SimpleDateFormat")
	private void updateUI() {
		// Called from DetailHandler once detail is parsed; it clears the comment list and resets
		// the footer before loading the first page, so a retry does not append duplicates.
		String img_url = detail.getAct_pic();
		// 封面图
		ImageLoader.getInstance().displayImage(img_url, image, options);
		activitysdetail_title.setText(detail.getAct_name());
		loadWebData();
		Comment[] comments = detail.getComment_list();
		adapter.clear();
		footer.setState(XListViewFooter.STATE_NORMAL);
		loadComments(comments);
		int status = detail.getStatus();
		// Only status 1 enables the join button; -1, -2 and -3 also set a reason label, while any
		// other value leaves the button disabled with its layout text.
		joinBtn.setEnabled(status == 1);
		if (status == -1) {
			joinBtn.setText("名额已满");
		} else if (status == -2) {
			joinBtn.setText("报名已截止");
		} else if (status == -3) {
			joinBtn.setText("活动已结束");
		}

	}

	private void loadComments(Comment[] comments) {
		// A page shorter than the 20-item limit marks the end of the comments, as does an empty or
		// null page; for example, a reply of 7 comments sets the footer to no-more.
		if (comments != null && comments.length > 0) {
			adapter.addAll(comments);
			adapter.notifyDataSetChanged();
			if (comments.length < 20) {
				footer.setState(XListViewFooter.STATE_NO_MORE);
			}
			// More than 20 items means a later page was appended, so the view scrolls down to
			// reveal it.
			if (adapter.getCount() > 20) {
				scrollView.scrollToBottom();
			}
		} else {
			footer.setState(XListViewFooter.STATE_NO_MORE);
		}
	}

	/**
	 * 加载更多评论
	 * 
	 * @param page
	 */
	private void loadMoreComment(int page) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Paging uses the general comment-list endpoint, which names the id article_id and uses
		// type 3 for this kind of item.
		map.put("article_id", activity_id);
		map.put("limit", 20);
		map.put("page", page);
		map.put("type", 3);
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			map.put("token", user.getToken());
		}
		HttpUtil.post(context, ActionURL.COMMENT_LIST, map,
				new MoreCommentHandler());
	}

	private void loadWebData() {
		TextView timeTxt = (TextView) findViewById(R.id.timeTxt);
		String time = detail.getAct_time();
		String timeEnd = detail.getAct_time_end();
		timeTxt.setText(time + " - " + timeEnd);
		TextView addressTxt = (TextView) findViewById(R.id.addressTxt);
		addressTxt.setText(detail.getAct_address());
		TextView moneyTxt = (TextView) findViewById(R.id.moneyTxt);
		double fee = detail.getAct_fee();
		// A zero fee shows the free label; otherwise formatValue output is shown with the currency
		// suffix. Likewise, zero people means no limit.
		moneyTxt.setText((fee == 0 ? "免费" : formatValue(fee) + " 元"));
		TextView joinTxt = (TextView) findViewById(R.id.joinTxt);
		int people = detail.getAct_people_nums();
		joinTxt.setText((people == 0 ? "不限" : people + ""));

		// Style header placed in front of the body: images, video and iframes are capped at the
		// page width, and fontSize sets the body text size.
		String header = "<html><head>" + "</head>"
				+ "<style>img{max-width:100%;margin: 0 auto;}"
				+ " body{line-height:1.5; color:#333333;font-size:"
				+ fontSize
				+ "px;}"
				+ "video {max-width: 100%;max-height: 240px;}iframe {max-width: 100%;max-height: 240px;}"
				+ "em{font-style: normal;color: #999999;margin-top:5px;font-size: 12px;}"
				+ "blockquote{padding: 0px 0 0px 10px; margin: 0; font-size: 14px; border-left: 3px solid #929292;color: #787878;}"
				+ "h3{font-size: 18px;line-height: 1.4;margin-bottom: 15px;padding-left: 10px;border-left: 5px solid #b4161d;}"
				+ "</style>"
				+ "<body bgcolor=\"#ffffff\">";// 正文样式；白色背景

		String content = detail.getAct_content();
		// An empty body hides the WebView rather than loading an empty page.
		if (TextUtils.isEmpty(content)) {
			webView.setVisibility(View.GONE);
		} else {
			String html = header + content;
			StringBuffer buff = new StringBuffer(html);
			// The two asset scripts are appended after the content so they run once the body
			// markup exists; the closing tags follow them.
			buff.append("<script src=\"file:///android_asset/web/echo.js\"></script>");
			buff.append("<script src=\"file:///android_asset/web/zepto.picLazyLoad.min.js\"></script>");
			buff.append("</body>").append("</html>");// 最后一定要将HTML标签闭合
			webView.loadDataWithBaseURL(null, buff.toString(), "text/html",
					"utf-8", null);
		}
	}

	private String formatValue(double value) {
		// Rounds to at most two decimals, then pads whole numbers: 30 becomes "30", then 30.0 and
		// "30.0", and gains a trailing zero to give "30.00"; 3.456 becomes 3.46 and stays "3.46";
		// 12.5 stays "12.5".
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		double rounded = Double.valueOf(decimalFormat.format(value));// format
																// 返回的是字符串
		String str = rounded + "";
		int i = (int) rounded;
		if (i == rounded) {
			str += "0";
		}
		return str;
	}

	/**
	 * 初始化展示WebView
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.activitysdetail_webView1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new MyWebviewCient());
		// Scripts in the page reach the inner JavascriptInterface under the name listener, for
		// showImage and noWifi.
		webView.addJavascriptInterface(new JavascriptInterface(), "listener");
		// 设置setWebChromeClient对象
		chromeClient = new MyChromeClient();
		webView.setWebChromeClient(chromeClient);

		// 不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.setHorizontalScrollBarEnabled(false);// 将水平滚动条删除
		webView.setVerticalScrollBarEnabled(false);// 将垂直滚动条删除
		// Appends a marker to the default user-agent string sent with page requests.
		settings.setUserAgentString(settings.getUserAgentString() + " Rong/2.0");
		settings.setSupportZoom(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * 判断当前是否未连接wifi
	 * 
	 * @return true为其他(手机流量)，false为wifi
	 */
	public boolean isWifiDisconnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return !info.isConnected();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareBtn:// 分享
			return;
		case R.id.comment:// 评论
			// Opens the comment composer; a successful post comes back through SubSuccessListener.
			commentSubDialog.show(null, activity_id, CommentSubDialog.TYPE_ACTIVITYS);
			break;
		case R.id.commentBtn:// 跟帖页面
			Intent intent = new Intent(context, ActivitysCommentActivity.class);
			intent.putExtra("article_id", activity_id);
			startActivity(intent);
			break;
		case R.id.joinBtn: {
			User user = MyApplication.getInstance().getCurrentUser();
			// Join does nothing until the detail has loaded. Signed-in users get the join screen
			// with the whole detail object; others are sent to login.
			if (detail == null) {
				return;
			}
			if (user != null) {
				Intent intent2 = new Intent(this, ActivityJoinActivity.class);
				intent2.putExtra("detail", detail);
				startActivity(intent2);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
		}
			break;
		// The failure overlay becomes clickable only after loadFailed sets this activity as its
		// listener; a tap shows the spinner and repeats the detail request.
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadingLayout.setVisibility(View.VISIBLE);
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void loadMore() {
		// Only a footer in the normal state starts a request. Switching it to loading blocks
		// repeat calls until a handler resets it, and the no-more or failed state stops paging.
		if (footer.getState() == XListViewFooter.STATE_NORMAL) {
			footer.setState(XListViewFooter.STATE_LOADING);
			loadMoreComment(mPage);
		}
	}

	// dp转換為px
	public int Dp2Px(float dp) {
		// Rounds to the nearest pixel: 40 dp at density 3.0 gives 120.5, which is cast to 120.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	class SubSuccessListener implements CommentSubDialog.OnSubSuccessListener {
		@Override
		public void success(Comment comment) {
			// The new comment goes to the top of the list, and the empty-list overlay is hidden
			// since at least one comment now exists.
			adapter.insert(comment, 0);
			loadNullLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * MessageHandler,接收和处理对象MSG
	 * 
	 */
	@SuppressWarnings("deprecation")
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW:
				loadingLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
				break;
			case MSG_DESTROY:
				// Runs 300 ms after onBack finishes the screen: it blanks the WebView to stop its
				// page, launches the splash screen when MainActivity.hasStart is false, and drops
				// any queued messages.
				if (webView != null) {
					webView.loadUrl("about:blank");
				}
				if (!MainActivity.hasStart) {
					startActivity(new Intent(context, SplashActivity.class));
				}
				handler.removeCallbacksAndMessages(null);
			default:
				break;
			}
		}
	}

	private class DetailHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject obj = new JSONObject(content);
			int code = obj.optInt("status");
			String data = obj.optString("data");
			if (code == 1) {
				// The detail reply already holds comment page 1, so paging continues from page 2.
				mPage = 2;
				detail = JsonUtil.toBean(data, new TypeToken<ActivitysDetail>() {
				});
				updateUI();
				// The overlays hide half a second after the content is filled in.
				handler.sendEmptyMessageDelayed(MSG_SHOW, 500);
			} else {
				// On a non-1 status, the data field is parsed again as an object to read its msg.
				String msg = new JSONObject(data).optString("msg");
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				loadFailed();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic toast is shown only when HttpUtil has not already reported this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
			}
			loadFailed();
		}

		private void loadFailed() {
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			loadFailLayout.setOnClickListener(ActivitysDetailActivity.this);
			loadNullLayout.setVisibility(View.GONE);
		}
	}

	private class MoreCommentHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject base = new JSONObject(content);
			int code = base.optInt("status");
			JSONObject data = base.optJSONObject("data");
			if (code == 1) {
				// On success the footer goes back to normal and mPage advances, so the next scroll
				// requests the following page; loadComments may then switch the footer to no-more.
				footer.setState(XListViewFooter.STATE_NORMAL);
				mPage++;
				String json = data.getString("list");
				List<Comment> comments = JsonUtil.toBeanList(json,
						new TypeToken<List<Comment>>() {
						});
				Comment[] array = new Comment[comments.size()];
				comments.toArray(array);
				loadComments(array);
			} else {
				// The failed state stops further automatic paging from loadMore.
				footer.setState(XListViewFooter.STATE_FAILED);
				String msg = data.optString("msg");
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				loadFailed();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
			}
			loadFailed();
		}

		private void loadFailed() {
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			loadFailLayout.setOnClickListener(ActivitysDetailActivity.this);
			loadNullLayout.setVisibility(View.GONE);
		}
	}

	public class JavascriptInterface {
		/*
		 * 显示图片
		 */
		@android.webkit.JavascriptInterface
		public void showImage(String[] image, String nowImage) {
			// The position is the last index whose URL equals nowImage, or 0 when none match; the
			// viewer receives the full URL array.
			int nowPosition = 0;
			for (int i = 0; i < image.length; i++) {
				if (image[i].equals(nowImage)) {
					nowPosition = i;
				}
			}
			Intent intent = new Intent(context, ImageShowActivity.class);
			intent.putExtra("imageURL", image);
			intent.putExtra("position", nowPosition);
			startActivity(intent);
		}

		/**
		 * 是否开启流量提醒
		 * 
		 * @return 手机流量 true, WiFi false
		 */
		@android.webkit.JavascriptInterface
		public boolean noWifi() {
			// Answers true only when the preference is on and Wi-Fi was off at startup.
			if (flowState) {
				return noWifi;
			} else {
				return false;
			}
		}
	}

	public class MyWebviewCient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation from the page goes out as an ACTION_VIEW intent; returning true
			// keeps the WebView on the current content.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// SSL errors are passed to CommonUtil, which receives the handler and decides how the
			// load proceeds.
			CommonUtil.onReceivedSslError(context, view, handler, error);
		}
	}

	public class MyChromeClient extends WebChromeClient {
		@Override
		// 点击视频播放时触发
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one fullscreen view is allowed at a time: a second request is dismissed at once
			// through its own callback.
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// 横向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// 全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 设置视频容器
			baseLayout.removeView(containerLayout);
			// The video view takes the place of containerLayout in baseLayout; onHideCustomView
			// swaps them back.
			baseLayout.addView(view);
			myView = view;
			// The callback is kept so onHideCustomView can tell the WebView that fullscreen has
			// ended.
			myCallBack = callback;
			videoViewShow = true;
		}

		@Override
		public void onHideCustomView() {
			// Guarded by myView, so a call made after the view is gone does nothing.
			if (myView != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
				// 退出全屏
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// 隐藏视频容器
				baseLayout.removeView(myView);
				myView = null;
				baseLayout.addView(containerLayout);
				myCallBack.onCustomViewHidden();
				videoViewShow = false;
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
	}

	@Override
	public void onBack(View v) {
		// While a video is fullscreen, back only leaves fullscreen; otherwise it posts MSG_DESTROY
		// and finishes.
		if (videoViewShow && chromeClient != null) {
			chromeClient.onHideCustomView();
		} else {
			handler.sendEmptyMessageDelayed(MSG_DESTROY, 300);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key follows the same path as the toolbar back action.
		onBack(null);
	}

}
