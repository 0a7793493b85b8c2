/*
 * Shows one community post: it reads the post id from the launching intent, requests the post
 * detail with the user's token, fills the header views, renders the post HTML in a WebView with
 * injected styles, and lists comments below with paged loading and an "original poster only"
 * filter. The detail request is sent from initData, before initView and initWebView run, and its
 * handler uses the views and WebView those two methods assign. NewsDetailHandler stores detail,
 * sets mPage to 2 and calls updateUI. After each success MoreCommentHandler advances mPage, and
 * the footer state decides whether loadMore may fire. Praise, share, comment, delete and
 * fullscreen video playback all hang off this shared state.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.app.ShareURL;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.model.PostsDetail;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.ui.SplashActivity;
import com.calvotro.xhb.focusapp.ui.my.OtherUserInfoActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.CommentSubDialog;
import com.calvotro.xhb.focusapp.ui.newsDetail.ImageShowActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailCommentAdapter;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailShareDialog;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.PreferencesConfig;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.CustomDialog;
import com.calvotro.xhb.focusapp.view.CustomListView;
import com.calvotro.xhb.focusapp.view.CustomScrollView;
import com.calvotro.xhb.focusapp.view.listView.XListViewFooter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现-帖子详情
 */
public class PostsDetailActivity extends BaseActivity implements
		View.OnClickListener,CustomScrollView.OnLoadMoreListener {
	/**
	 * Intent extra key for the post id; initData finishes the activity when this extra is missing
	 * or empty.
	 */
	public static final String POST_ID = "post_id";
	/**
	 * Handler message codes: MSG_SHOW is posted 500 ms after the detail loads, MSG_DESTROY 300 ms
	 * after onBack calls finish().
	 */
	public static final int MSG_SHOW = 3242;
	public static final int MSG_DESTROY = 5431;
	private PostsDetail detail;
	private ImageView postsdetail_image;
	private TextView postsdetail_title, postsdetail_nickname, postsdetail_time;
	public String postId;
	private View loadingLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	private CustomScrollView scrollView;
	private WebView webView;
	private TextView commentNumTxt;
	private TextView praiseNumTxt;
	private CustomListView commentListView;
	private XListViewFooter footer;
	private DisplayImageOptions options;
	private NewsDetailCommentAdapter adapter;
	private MyChromeClient chromeClient;
	/**
	 * True while the WebView's fullscreen video view replaces containerLayout; onBack checks it so
	 * that Back first leaves fullscreen.
	 */
	private boolean videoViewShow;
	/**
	 * baseLayout is the parent whose child containerLayout is swapped out for the video view
	 * during fullscreen playback.
	 */
	private ViewGroup baseLayout, containerLayout;
	/**
	 * WebViewClient whose only change is handing SSL errors to the shared CommonUtil helper.
	 */
	public class MyWebviewCient extends WebViewClient {
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError e) {
			CommonUtil.onReceivedSslError(context, view, handler, e);
		}
	}
	/**
	 * Main-thread handler for the delayed overlay-hiding and teardown steps posted by
	 * NewsDetailHandler and onBack.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the loading, failure and empty overlays together so that the rendered post
			// shows through.
			case MSG_SHOW:
				loadingLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
				break;
			case MSG_DESTROY:
				// Replaces the page with a blank one so that content still running in it, such as
				// a playing video, is unloaded.
				if (webView != null) {
					webView.loadUrl("about:blank");
				}
				// When MainActivity.hasStart is false, the splash screen is started as this
				// activity closes.
				if (!MainActivity.hasStart) {
					startActivity(new Intent(context, SplashActivity.class));
				}
				// Drops any pending MSG_SHOW or other messages queued on this handler.
				handler.removeCallbacksAndMessages(null);
				break;
			}
		};
	};

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postsdetail);
		
		// Wi-Fi state is sampled once here; the JavaScript noWifi() bridge method later returns
		// this snapshot, not the live state.
		noWifi = isWifiDisconnected();
		
		// Rounded avatar display options, sized from the avatar_width dimension.
		options = CommonUtil.getRoundedImageBuilder(
				(int) context.getResources()
						.getDimension(R.dimen.avatar_width)).build();
		commentSubDialog = new CommentSubDialog(this);
		// A comment posted through the dialog is inserted at position 0, so it appears at the top
		// of the list without a reload.
		commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
			@Override
			public void success(Comment newComment) {
				adapter.insert(newComment, 0);
			}
		});
		
		// initData must run first: it creates the adapter that initView attaches to the list, and
		// it sends the detail request.
		initData();
		initView();
		initWebView(savedInstanceState);
	}

	/**
	 * Text size in px for the post body; initData overwrites it with 20 or 16, so 13 remains only
	 * when initData returns early.
	 */
	private int fontSize = 13;

	@SuppressWarnings("deprecation")
	private void initData() {
		postId = getIntent().getStringExtra(POST_ID);
		// With no post id the activity finishes, and the return skips adapter creation, the
		// preference reads and the request.
		if (TextUtils.isEmpty(postId)) {
			finish();
			return;
		}
		adapter = new NewsDetailCommentAdapter(context, postId,NewsDetailCommentAdapter.TYPE_POSTS);
		PreferencesConfig config = new PreferencesConfig(context); 
		// The font_big preference picks 20 px when true and 16 px otherwise; loadWebData writes
		// the value into the body CSS.
		boolean isBig = config.getBool("font_big");
		if (isBig) {
			fontSize = 20;
		} else {
			fontSize = 16;
		}
		
		// The flow_state preference decides whether JavaScript's noWifi() reports the real Wi-Fi
		// snapshot or always false.
		flowState = config.getBool("flow_state");
		loadData();
	}
	
	private void initView() {
		//视频全屏时替换的容器
		baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
		containerLayout = (ViewGroup) findViewById(R.id.containerLayout);
		//返回加载
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadingLayout = findViewById(R.id.view_loading);
		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		scrollView.setOnLoadMoreListener(this);
		//标题
		postsdetail_title = (TextView) findViewById(R.id.postsdetail_title);
		//发表文章头像
		postsdetail_image = (ImageView) findViewById(R.id.postsdetail_image);
		postsdetail_image.setOnClickListener(this);
		//发表文章用户名
		postsdetail_nickname = (TextView) findViewById(R.id.postsdetail_nickname);
		//发表文章时间
		postsdetail_time = (TextView) findViewById(R.id.postsdetail_time);
		//评论listview
		commentListView = (CustomListView) findViewById(R.id.commentListView);
		commentListView.setAdapter(adapter);
		//赞按钮
		View praiseBtnView = findViewById(R.id.praiseBtn);
		praiseBtnView.setTag(-1);
		praiseBtnView.setOnClickListener(this);
		//评论按钮
		findViewById(R.id.commentBtn).setOnClickListener(this);
		// The comment-count button is hidden, and commentNumTxt is hidden below, so the comment
		// count is set but not shown.
		findViewById(R.id.commentBtn).setVisibility(View.GONE);
		//分享按钮
		findViewById(R.id.shareBtn).setOnClickListener(this);
		//编辑框弹出
		findViewById(R.id.comment).setOnClickListener(this);
		praiseBtn_img = (ImageView) findViewById(R.id.praiseBtn_img);
		commentNumTxt = (TextView) findViewById(R.id.commentNumTxt);
		commentNumTxt.setVisibility(View.GONE);
		praiseNumTxt = (TextView) findViewById(R.id.praiseNumTxt);
		footer = (XListViewFooter) findViewById(R.id.footer);
		// The footer starts in NORMAL, which is the only state in which loadMore sends a request.
		footer.setState(XListViewFooter.STATE_NORMAL);
		//只看楼主按钮
		landlordBtn = (ToggleButton) findViewById(R.id.landlordBtn);
		//切换只看楼主/全部评论
		landlordBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switching the filter resets to page 1, so MoreCommentHandler clears the adapter
				// before adding results; 1 asks for the original poster's comments, -1 for all
				// comments.
				mPage = 1;
				if(isChecked){
					loadMoreComment(mPage,1);
				}else{
					loadMoreComment(mPage,-1);
				}
			}
		});
	}

	/**
	 * 请求详细内容
	 */
	private void loadData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("post_id", postId);
		// The limit of 20 matches the page size that loadComments uses to detect the last page.
		map.put("limit", 20);
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			map.put("token", user.getToken());
		}
		HttpUtil.post(context,ActionURL.POST_DETAIL, map, new NewsDetailHandler());
	}

	/**
	 * 加载完成更新UI
	 */
	private void updateUI() {
		// Requires detail to be set; it is called only from NewsDetailHandler after a successful
		// parse.
		postsdetail_title.setText(detail.getName());
		ImageLoader.getInstance().displayImage(detail.getPic(),
				postsdetail_image, options);
		postsdetail_nickname.setText(detail.getAuthor_name());
		postsdetail_nickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OtherUserInfoActivity.class);
				intent.putExtra("userId", detail.getAuthor());
				context.startActivity(intent);
			}
		});
		postsdetail_time.setText(detail.getTime());
		commentNumTxt.setText(detail.getCount_comment()+"");
		praiseNumTxt.setText(detail.getCount_good()+"")	;
		
		// The body is rendered before the comments are filled in; an empty body hides the WebView.
		loadWebData();
		
		loadComments(detail.getComment_list());
		
		// The delete button stays hidden unless the server marks this post as deletable for the
		// current user.
		if (detail.isCan_delete()) {
			View deletePostBtn = findViewById(R.id.deletePostBtn);
			deletePostBtn.setVisibility(View.VISIBLE);
			deletePostBtn.setOnClickListener(this);
		}
	}
	/**
	 * Appends one page of comments. A page shorter than 20 marks the end: a page of 12 sets
	 * STATE_NO_MORE, while a full page of 20 leaves the footer as it is. Once the adapter holds
	 * more than 20 comments, for example 40 after a second page, the scroll view jumps to the
	 * bottom.
	 */
	private void loadComments(Comment[] comments){
		if(comments != null && comments.length > 0){
			adapter.addAll(comments);
			adapter.notifyDataSetChanged();
			if(comments.length < 20){
				footer.setState(XListViewFooter.STATE_NO_MORE);
			}
			if(adapter.getCount() > 20){
				scrollView.scrollToBottom();
			}
		} else {
			// A null or empty page also marks the end of the list, so loadMore stops firing.
			footer.setState(XListViewFooter.STATE_NO_MORE);
		}
	}
	
	/**
	 * Next comment page to request. NewsDetailHandler sets it to 2, MoreCommentHandler increments
	 * it after each successful page, and toggling the filter resets it to 1.
	 */
	private int mPage = 1;
	/**
	 * Remembers the current filter (1 or -1) so that scroll-triggered loadMore keeps using it.
	 */
	private int louzhu = -1;
	private void loadMoreComment(int page,int zhu){
		louzhu = zhu;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("article_id", postId);
		params.put("limit", 20);
		params.put("page", page);
		params.put("type", 2);
		// The louzhu parameter is sent only for the poster-only filter; for -1 it is left out
		// entirely.
		if(zhu==1){
			params.put("louzhu", zhu);
		}
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			params.put("token", user.getToken());
		}
		HttpUtil.post(context, ActionURL.COMMENT_LIST, params,
				new MoreCommentHandler(),"正在切换评论数据");
	}
	//全屏播放视频时myView不为null，隐藏后释放myView
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private View myView = null;
	private void loadWebData() {
		// Style header placed in front of the post content; fontSize becomes the body font size,
		// so with font_big set the body renders at 20px.
		String html = "<html><head></head><style>img{max-width:100%;margin: 0 auto;} body{line-height:1.5; color:#4f4f4f;font-size:"
				+ fontSize
				+ "px;}video {max-width: 100%;max-height: 240px;}iframe {max-width: 100%;max-height: 240px;}em{font-style: normal;color: #999999;margin-top:5px;font-size: 12px;}blockquote{padding: 0px 0 0px 10px; margin: 0; font-size: 14px; border-left: 3px solid #929292;color: #787878;}</style><body bgcolor=\"#f3f4f9\">";
		String dataContent = detail.getContent();
		if(TextUtils.isEmpty(dataContent)){
			webView.setVisibility(View.GONE);
		}else{
			
			// With a null base URL the content is loaded as a string; the two asset scripts are
			// placed after the content, inside the body, so they run once the content markup is
			// parsed.
			webView.loadDataWithBaseURL(null, html+dataContent+"<script src=\"file:///android_asset/web/echo.js\"></script><script src=\"file:///android_asset/web/zepto.picLazyLoad.min.js\"></script></body></html>",
					"text/html", "utf-8", null);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.postsdetail_webView1);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled so that the asset scripts run and page code can call the
		// "listener" bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new MyWebviewCient());
		// Exposes JavascriptInterface to page scripts under the name "listener"; on API 17 and
		// later only its @JavascriptInterface methods are callable.
		webView.addJavascriptInterface(new JavascriptInterface(), "listener");
		webView.setWebChromeClient(chromeClient = new MyChromeClient());
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 不显示水平、垂直滚动条
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		String userAgent = webSettings.getUserAgentString();
		// A fixed token is appended to the WebView's default user agent string.
		userAgent += " Rong/2.0";
		webSettings.setUserAgentString(userAgent);
		webSettings.setSupportZoom(false);// 不支持缩放
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);// 最大视图模式显示
	}
	
	private boolean flowState;
	/**
	 * Defaults to true, but onCreate replaces it with the measured state before any page loads.
	 */
	private boolean noWifi = true;
	/** Wifi未连接时返回true */
	public boolean isWifiDisconnected() {

	    ConnectivityManager conMan=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

	    // Returns true whenever the Wi-Fi network info reports not connected.
	    return !conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	}
	
	// 定义JavaScript类
	public class JavascriptInterface {
		@android.webkit.JavascriptInterface
		public void showImage(String[] imageUrl, String curUrl) {
			int curIndex = 0;
			for (int i = 0; i < imageUrl.length; i++) {
				if (imageUrl[i].equals(curUrl)) {
					curIndex = i;
				}
			}
			Intent intent = new Intent(context, ImageShowActivity.class);
			intent.putExtra("imageURL", imageUrl);
			intent.putExtra("position", curIndex);
			startActivity(intent);
		}
		
		@android.webkit.JavascriptInterface
		public boolean noWifi() {
			if(flowState){
				return noWifi;
			}
			return false;
		}
	}

	private ToggleButton landlordBtn;
	private ImageView praiseBtn_img;
	private CommentSubDialog commentSubDialog;

	/**
	 * Re-entry guard for praise: set before the request and cleared on any failure. It stays true
	 * after a success, so a post can be praised once per screen.
	 */
	boolean isPraise = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.praiseBtn:
			praisePosts();
			break;
		case R.id.commentBtn:
			Intent intent = new Intent( context, PostsCommentActivity.class);
			intent.putExtra("article_id", postId);
			startActivity(intent);
			break;
		case R.id.comment:
			commentSubDialog.show(null, postId,CommentSubDialog.TYPE_POSTS);
			break;
		case R.id.shareBtn:
			// Sharing needs a loaded detail. The first picture in the content is used as the
			// thumbnail, or the app logo when there is none.
			if (detail != null) {
				NewsDetailShareDialog shareDialog = new NewsDetailShareDialog(context,false);
				String shareUrl = String.format(ShareURL.POST, detail.getId());
				String picUrl = detail.getContent_first_pic();
				if(picUrl==null){
					picUrl = shareDialog.getImagePath(R.drawable.logo);
				}
				shareDialog.setContent(detail.getName(), detail.getDescription(), picUrl, null, shareUrl,postId,detail.getAuthor());
				shareDialog.show();
			}
			break;
		case R.id.postsdetail_image:
			//点击头像到个人信息
			String userId = detail == null ? null : detail.getAuthor();
			if (!TextUtils.isEmpty(userId)) {
				Intent intent1 = new Intent(context,
						OtherUserInfoActivity.class);
				intent1.putExtra("userId", userId);
				startActivity(intent1);
			}

			break;
		case R.id.deletePostBtn:
			// Deletion happens only after the user confirms in this dialog.
			new CustomDialog(context).setMsg("确定要删除帖子吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deletePost();
						}
					}).setNegativeButton("取消", null).show();
			break;
		// Taps on the failure or empty overlay reshow the spinner and reload the whole detail, not
		// just the comments.
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadingLayout.setVisibility(View.VISIBLE);
			loadData();
			break;
		default:
			break;
		}
	}
	
	private void deletePost(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("post_id", postId);
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			map.put("token", user.getToken());
		}
		HttpUtil.post(context,ActionURL.POST_DELETE, map, new DeleteHandler(),"正在删除帖子");
	}
	private class DeleteHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject data = new JSONObject(content);
			int status = data.optInt("status");
			String msg = data.optString("data");
			
			// Any status other than 1 is a failure, and the "data" field is shown as its message
			// when it is not empty.
			if(status != 1){
				if(!TextUtils.isEmpty(msg)){
					showToast(msg);
				}
				return;
			}
			showToast("帖子删除成功");
			// A successful delete closes the detail screen.
			finish();
		}
		
		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "帖子删除失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 赞
	 */
	public void praisePosts() {
		if (isPraise) {
			return;
		}
		isPraise = true;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", postId);
		map.put("type", 2);
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			map.put("token", user.getToken());
		}

		HttpUtil.post(context,ActionURL.ARTICLE_ZAN, map, new PraiseHandler());
	}

	private class PraiseHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject data = new JSONObject(content);
			int status = data.optInt("status");
			String msg = data.optString("data");
			// On a rejected praise the guard is cleared so the user can try again.
			if (status != 1) {
				isPraise = false;
				if(!TextUtils.isEmpty(msg)){
					showToast(msg);
				}
				return;
			}
			Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
			praiseBtn_img
					.setBackgroundResource(R.drawable.newsdetail_praise_pressed);
			// The count is incremented locally instead of being refetched, and the button switches
			// to the pressed drawable.
			detail.setCount_good(detail.getCount_good() + 1);
			praiseNumTxt.setText(detail.getCount_good()+"")	;
		}

		@Override
		public void onFailure(Throwable error) {
			isPraise = false;
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void loadMore() {
		// Runs only from NORMAL and moves the footer to LOADING, so repeated scroll callbacks
		// cannot send duplicate requests; NO_MORE and FAILED block further loads.
		if(footer.getState() == XListViewFooter.STATE_NORMAL){
			footer.setState(XListViewFooter.STATE_LOADING);
			loadMoreComment(mPage,louzhu);
		}
	}

	private class MoreCommentHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject data = new JSONObject(content);
			int status = data.optInt("status");
			JSONObject dataObject = data.optJSONObject("data");
			if (status != 1) {
				// A status failure sets the footer to FAILED, which stops loadMore until the page
				// is reloaded; the message is read from data.msg.
				footer.setState(XListViewFooter.STATE_FAILED);
				String msg = dataObject.optString("msg");
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				loadFailed();
				return;
			}
			
			// The footer is reset before loadComments, which may set it to NO_MORE when the page
			// is short.
			footer.setState(XListViewFooter.STATE_NORMAL);
			
			// Page 1 means the filter was just switched, so the old list is replaced instead of
			// extended.
			if(mPage == 1){
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			// The page number advances before the list is parsed, so the next loadMore asks for
			// the page after this one.
			mPage++;
			List<Comment> commentList = JsonUtil.toBeanList(dataObject.getString("list"),
					new TypeToken<List<Comment>>() {
					});
			// The list is copied into an array so the same loadComments path handles both detail
			// and paged results.
			Comment[] commentArray = new Comment[commentList.size()];
			commentList.toArray(commentArray);
			loadComments(commentArray);
		}

		@Override
		public void onFailure(Throwable error) {
			// A network failure returns the footer to NORMAL, so the next scroll retries, unlike a
			// status failure.
			footer.setState(XListViewFooter.STATE_NORMAL);
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
			}
			loadFailed();
		}
		/**
		 * Shows the failure overlay and makes it clickable; the tap goes to onClick and reloads
		 * the detail.
		 */
		private void loadFailed() {
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			loadFailLayout.setOnClickListener(PostsDetailActivity.this);
			loadNullLayout.setVisibility(View.GONE);
		}
	}
	
	private class NewsDetailHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject data = new JSONObject(content);
			int status = data.optInt("status");
			// "data" is read as a string: on failure it is parsed as an object holding msg, and on
			// success it is parsed into PostsDetail.
			String dataString = data.optString("data");
			if (status != 1) {
				JSONObject o = new JSONObject(dataString);
				String msg = o.optString("msg");
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				loadFailed();
				return;
			}
			// The detail response already carries the first page of comments (requested with limit
			// 20), so the next fetch is page 2.
			mPage = 2;
			detail = JsonUtil.toBean(dataString,
					new TypeToken<PostsDetail>() {
					});
			updateUI();
			// The overlays are hidden after a 500 ms delay through MSG_SHOW, not immediately.
			handler.sendEmptyMessageDelayed(MSG_SHOW, 500);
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
			loadFailLayout.setOnClickListener(PostsDetailActivity.this);
			loadNullLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 内置视频播放支持
	 *
	 */
	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// While a fullscreen view is already shown, the new one is declined at once through
			// its own callback.
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// Switches to landscape fullscreen and swaps containerLayout for the video view; the
			// view and callback are kept for onHideCustomView.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			PostsDetailActivity.this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			baseLayout.removeView(containerLayout);
			baseLayout.addView(view);
			myView = view;
			myCallBack = callback;
			videoViewShow = true;
		}

		@Override
		public void onHideCustomView() {
			// The null check makes repeated hide calls do nothing. Otherwise it restores portrait,
			// reverses the swap and tells the WebView through the saved callback.
			if (myView != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				PostsDetailActivity.this.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				baseLayout.removeView(myView);
				myView = null;
				baseLayout.addView(containerLayout);
				myCallBack.onCustomViewHidden();
				videoViewShow = false;
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Passes console messages to the default handling unchanged.
			return super.onConsoleMessage(consoleMessage);
		}
	}

	@Override
	public void onBackPressed() {
		// The hardware Back key follows the same path as the on-screen back button.
		onBack(null);
	}

	@Override
	public void onBack(View v) {
		// While video is fullscreen, Back only leaves fullscreen and the activity stays open.
		if (videoViewShow && chromeClient != null) {
			chromeClient.onHideCustomView();
			return;
		}
		// MSG_DESTROY is queued 300 ms ahead and then finish() runs, so the blank-page and splash
		// steps happen after the activity has begun finishing.
		handler.sendEmptyMessageDelayed(MSG_DESTROY, 300);
		finish();
	}
}
