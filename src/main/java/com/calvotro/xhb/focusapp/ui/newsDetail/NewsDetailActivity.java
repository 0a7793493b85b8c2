/*
 * Shows one article. It reads the article id from the launching intent, posts it (plus the user's
 * token when logged in) to the detail endpoint, and on success fills the header, author block,
 * keywords, vote area, an HTML body in a WebView, hot comments, related items and an ad from the
 * parsed NewsDetail. Loading, failure and empty overlays cover the content until a delayed handler
 * message hides them, and tapping the failure overlay repeats the request. A scroll listener
 * stretches or shifts the top image, the chrome client swaps the page for a full-screen landscape
 * video view and back, and a JavaScript bridge lets the page open an image viewer and query a
 * Wi-Fi flag. Back first leaves full-screen video, then blanks the WebView and, if the main screen
 * was never started, opens the splash screen before finishing.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.app.ShareURL;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.model.NewsDetail;
import com.calvotro.xhb.focusapp.model.NewsDetail.Ad;
import com.calvotro.xhb.focusapp.model.NewsDetail.Head;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.MainActivity;
import com.calvotro.xhb.focusapp.ui.SplashActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.ColumnDetailActivity;
import com.calvotro.xhb.focusapp.ui.main.ChildTypeActivity;
import com.calvotro.xhb.focusapp.ui.main.TagDetailListActivity;
import com.calvotro.xhb.focusapp.ui.my.OtherUserInfoActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.PreferencesConfig;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.CustomScrollView;
import com.calvotro.xhb.focusapp.view.CustomScrollView.OnScrollChangedListener;
import com.calvotro.xhb.focusapp.view.GiveScoreDialog;
import com.calvotro.xhb.focusapp.view.Vote4LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NewsDetailActivity extends BaseActivity implements OnClickListener, OnScrollChangedListener{

	private ViewGroup baseLayout;
	private ViewGroup containerLayout;
	
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadingLayout;
	private TextView categoryName;
	private TextView count;
	private TextView timeTxt;
	/**
	 * Parsed article. It stays null until the detail request succeeds, so click branches that can
	 * run earlier check it first, while updateUI and its helpers assume it is set.
	 */
	private NewsDetail detail;
	private TextView desc;
	private ImageView image;
	
	/**
	 * 滑动更改image布局高度
	 */
	private RelativeLayout image_rl;
	
	private ImageView authorIcon;

	private TextView titleTxt;
	private DisplayImageOptions options;
	private TextView praiseNumTxt;
	
	private LinearLayout from;
	private TextView from_decs;

	// 作者头像
	private ImageView avatar;

	private TextView authorTxt;
	private TextView nameTxt;

	// 相关链接
	private LinearLayout relatedNews;
	//广告图片
	private ImageView adImage;

	// 评论列表
	private ListView commentListView;
	private NewsDetailCommentAdapter adapter;

	private WebView webView;
	/**
	 * Font size in CSS pixels for the article body. initData replaces this 13 with 20 or 16 from
	 * the font_big preference before any HTML is built.
	 */
	private int fontSize = 13;
	private LinearLayout keyLayout;
	private CustomScrollView scrollView;
	private TextView commentNumTxt;
	private String newsId;
	private CommentSubDialog commentSubDialog;
	private View sofaBtn;
	
	/**
	 * Intent extra key for the article id. Without a non-empty value the activity finishes.
	 */
	public static final String NEWS_ID = "news_id";
	public static final int MSG_DESTROY = 5431;
	public static final int MSG_SHOW = 3242;
	
	/**
	 * MSG_SHOW is posted 500 ms after a successful load and hides every overlay. MSG_DESTROY
	 * repeats onBack's teardown (blank page, possible splash start, clearing queued messages) but
	 * does not finish the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW:
				loadingLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
				break;
			case MSG_DESTROY:
				if(null != webView){
					webView.loadUrl("about:blank");
				}
				if(!MainActivity.hasStart){
					startActivity(new Intent(context, SplashActivity.class));
				}
				handler.removeCallbacksAndMessages(null);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Display width in pixels and the resting height of the top image (width / 1.75). For example,
	 * 1080 px gives 617 px, and change() stretches the image from that base.
	 */
	private int screemWidth;
	private int imageViewHeight;
	private View sourceWebTxt;
	private Vote4LinearLayout newsdetail_theme_linearlayout;
	private View fromLayout;
	
	private ImageView praiseBtn_img;

	//------------------------------流量设置------------
	//设置，手机流量是否浏览
    private boolean flowState;
    /**
     * Captured once in onCreate and not refreshed if connectivity changes later.
     */
    private boolean noWifi = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail2);

		// The dialog is built before any data loads. When a comment is posted, it inserts the
		// comment at the top of the list and hides the sofa button; it uses the adapter that
		// loadComments creates only after the detail arrives.
		commentSubDialog = new CommentSubDialog(this);
		commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
			@Override
			public void success(Comment comment) {
				adapter.insert(comment,0);
				sofaBtn.setVisibility(View.GONE);
			}
		});
		
		//流量
		noWifi = isWifiDisconnected();
		
		// initData starts the network request, then initView binds the views the response handler
		// fills, and initWebView configures the WebView that loadWebData writes into.
		initData();

		initView();

		initWebView(savedInstanceState);
	}
	

	private void initData() {
		String id = getIntent().getStringExtra(NEWS_ID);
		// finish() only schedules closing, so the preference reads and loadData below still run.
		if (TextUtils.isEmpty(id)) {
			finish();
		} else {
			newsId = id;
		}
		//设置字体大小
		PreferencesConfig config = new PreferencesConfig(context);
		// font_big selects 20 px; otherwise 16 px is used.
		fontSize = config.getBool("font_big") ? 20 : 16;
		
		flowState = config.getBool("flow_state");
		
		loadData();
	}

	public void initView() {
		baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
		containerLayout = (ViewGroup) findViewById(R.id.containerLayout);

		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadingLayout = findViewById(R.id.view_loading);
		
		image_rl = (RelativeLayout) findViewById(R.id.image_rl);
		image = (ImageView) findViewById(R.id.image);
		screemWidth = getResources().getDisplayMetrics().widthPixels;
		// The top image keeps a 1.75:1 ratio; for example, 1080 px wide gives 617 px tall.
		imageViewHeight = (int) (screemWidth/1.75f);
		image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageViewHeight));
	
		timeTxt = (TextView) findViewById(R.id.timeTxt);
		keyLayout = (LinearLayout) findViewById(R.id.keyLayout);
		count = (TextView) findViewById(R.id.count);
		authorIcon = (ImageView) findViewById(R.id.authorIcon);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		authorTxt = (TextView) findViewById(R.id.authorTxt);

		// 作者信息
		avatar = (ImageView) findViewById(R.id.avatar);
		nameTxt = (TextView) findViewById(R.id.nameTxt);

		// 评论列表
		commentListView = (ListView) findViewById(R.id.commentListView);
		sofaBtn = findViewById(R.id.sofaBtn);
		sofaBtn.setOnClickListener(this);
		
		View view = findViewById(R.id.praiseBtn);
		view.setTag(-1);
		view.setOnClickListener(this);
		praiseBtn_img = (ImageView)findViewById(R.id.praiseBtn_img);
		findViewById(R.id.commentBtn).setOnClickListener(this);
		commentNumTxt = (TextView) findViewById(R.id.commentNumTxt);
		findViewById(R.id.shareBtn).setOnClickListener(this);


		// 点赞数
		praiseNumTxt = (TextView) findViewById(R.id.praiseNumTxt);

		// 查看原网页
		sourceWebTxt = findViewById(R.id.sourceWebTxt);
		sourceWebTxt.setOnClickListener(this);
		fromLayout = findViewById(R.id.fromLayout);
		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		// Scroll offsets reach this activity through change(top).
		scrollView.setOnScrollChangedListener(NewsDetailActivity.this);


		newsdetail_theme_linearlayout = (Vote4LinearLayout) findViewById(R.id.newsdetail_theme_linearlayout);
		
		adImage = (ImageView) findViewById(R.id.adImage);
		
		
		from = (LinearLayout) findViewById(R.id.from);
		from_decs = (TextView) findViewById(R.id.from_decs);
		desc = (TextView) findViewById(R.id.desc);
		categoryName = (TextView) findViewById(R.id.categoryName);
		
		
		findViewById(R.id.comment).setOnClickListener(this);
		findViewById(R.id.newsdetail_collection).setOnClickListener(this);
		findViewById(R.id.newsdetail_reward).setOnClickListener(this);
		findViewById(R.id.authorLayout).setOnClickListener(this);

	}

	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.webView1);
		
		WebSettings webSettings = webView.getSettings();

		// JavaScript must be enabled for the bridge registered below and for the scripts that
		// loadWebData appends.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new MyWebviewCient());
		// Exposes JavascriptInterface to page scripts under the name 'listener'. Only its methods
		// annotated @JavascriptInterface can be called from the page.
		webView.addJavascriptInterface(new JavascriptInterface(), "listener");
		
		// The client is kept in a field so onBack can call its onHideCustomView directly.
		chromeClient = new MyChromeClient();
		webView.setWebChromeClient(chromeClient); 
		
		// LOAD_NO_CACHE makes resources load from the network instead of the HTTP cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webView.setHorizontalScrollBarEnabled(false); // 禁用水平滚动条
		webView.setVerticalScrollBarEnabled(false);
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " Rong/2.0");
		
		webSettings.setSupportZoom(false);
		webSettings.setPluginState(PluginState.ON);
		
		webSettings.setLoadWithOverviewMode(true);

	}

	@Override
	public void onClick(View v) {
		// Handles taps on every view that initView, updateUI or loadFailed registers with this
		// activity.
		switch (v.getId()) {

		case R.id.authorLayout:
			if(null == detail || null == detail.getHead()) return;
			// A head of type 'source' opens that source's article list. Any other type is treated
			// as a user, and that user's profile opens by id.
			if("source".equals(detail.getHead().getType())){
				startToAuthorArticleActivity(detail.getHead());
			}else{
				Intent intent = new Intent(context, OtherUserInfoActivity.class);
				intent.putExtra("userId", detail.getHead().getId());
				startActivity(intent);
			}
			break;
		case R.id.categoryName:
			// This branch is reachable only after updateUI registers the listener, so detail is
			// already set here.
			Intent intent = new Intent(this, ChildTypeActivity.class);
			intent.putExtra("id", detail.getCategory_id());
			intent.putExtra("title", detail.getCategory_name());
			startActivity(intent);
			break;
		case R.id.fromLayout:
			if(null == detail || null == detail.getHead()) return;
			startToAuthorArticleActivity(detail.getHead());
			break;
		case R.id.sofaBtn:
		case R.id.comment:
			// If the detail has not loaded, detail.getHead() throws, and the empty catch swallows
			// it so no dialog opens. Otherwise the dialog gets the head type, or null when there
			// is no head.
			try{
				commentSubDialog.show(null, newsId, CommentSubDialog.TYPE_ARTICLE,detail.getHead() == null ? null : detail.getHead().getType());
			}catch(Exception e){}
			break;
		case R.id.sourceWebTxt:
			if(detail == null || TextUtils.isEmpty(detail.getUrl())) return;
			intent = new Intent(context, SourceWebActivity.class);
			intent.putExtra("url", detail.getUrl());
			startActivity(intent);
			break;
		case R.id.shareBtn:
			if (detail != null) {
				NewsDetailShareDialog shareDialog = new NewsDetailShareDialog(context,true);
				// The share link formats ShareURL.PROGRAM with the id from the response, while the
				// newsId from the intent is passed separately.
				String shareUrl = String.format(ShareURL.PROGRAM, detail.getId());
				
				shareDialog.setContent(detail.getTitle(), detail.getDescription(), detail.getThumb(), null,
						shareUrl, newsId, null);
				shareDialog.show();
			}
			break;
		case R.id.praiseBtn:
			praiseNews();
			break;
		// Only the fail overlay receives this listener (in loadFailed). A tap shows the spinner
		// again and repeats the request.
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadingLayout.setVisibility(View.VISIBLE);
			loadData();
			break;
		case R.id.commentBtn:
			if(detail == null || detail.getHead() == null) return;

			intent = new Intent(context, CommentActivity.class);
			intent.putExtra("article_id", newsId);
			intent.putExtra("article_from", detail.getHead().getType());
			startActivity(intent);
			break;
		case R.id.newsdetail_collection:
			CollectUtil.collect(context, newsId, 1,1);
			break;
		case R.id.newsdetail_reward:
			// Rewarding needs a logged-in user; otherwise the login screen opens instead of the
			// dialog.
			if(MyApplication.getInstance().getCurrentUser()!=null){
				new GiveScoreDialog(context,GiveScoreDialog.TYPE_ARTICLE,newsId).show();
			}else{
				startActivity(new Intent(context,LoginActivity.class));
			}
			break;
		}
	}

	/**
	 * 跳转到相关作者相关文章列表
	 * @param head
	 */
	private void startToAuthorArticleActivity(Head head) {
		// Copies the head's id, name, description and icon into an OtherArticle, which is sent
		// under the 'author article' extra together with the head type.
		OtherArticle otherArticle = new OtherArticle();
		otherArticle.setId(head.getId());
		otherArticle.setName(head.getName());
		otherArticle.setDescription(head.getDescription());
		otherArticle.setFiles(head.getIcon());
		Intent intent = new Intent(context, AuthorArticleActivity.class);
		intent.putExtra("type", head.getType());
		intent.putExtra("author article", otherArticle);
		startActivity(intent);
	}

	/**
	 * Posts article_id, plus the token when a user is logged in. NewsDetailHandler then either
	 * fills detail and the UI or shows the failure overlay.
	 */
	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("article_id", newsId);
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			params.put("token", user.getToken());
		}
		HttpUtil.post(context, ActionURL.NEWS_DETAIL, params, new NewsDetailHandler());
	}

	/**
	 * Fills the screen from detail. Keywords and related rows are appended to their containers
	 * rather than replacing them, so a second call would duplicate them.
	 */
	public void updateUI() {
		setKeywords();
		desc.setText(detail.getDescription());
		categoryName.setText(detail.getCategory_name());
		categoryName.setOnClickListener(this);
		// The from row shows whenever url is non-null, even if it is empty; the source-page button
		// is hidden separately below when url is empty.
		from.setVisibility(detail.getUrl() != null ? View.VISIBLE : View.GONE);
		
		// The licensing note shows only for a 'source' head whose shouquan equals 1. Otherwise
		// both note views are hidden.
		if(detail.getHead() != null && "source".equals(detail.getHead().getType()) && detail.getHead().getShouquan()==1){
			from_decs.setText("本内容由"+detail.getHead().getName()+"授权于今日看点，如有任何合作意向和疑问，请直接与今日看点或内容提供方联系");
		}else{
			findViewById(R.id.from_decs1).setVisibility(View.GONE);
			from_decs.setVisibility(View.GONE);
		}
		count.setText(detail.getClick());
		timeTxt.setText(detail.getTime());
		
		String shortTitle = detail.getShortTitle();
		if(null != shortTitle){
			((TextView)findViewById(R.id.shortTitle)).setText(shortTitle);
		}else{
			findViewById(R.id.shortTitle).setVisibility(View.GONE);
		}
		
		titleTxt.setText(detail.getTitle());
		authorTxt.setText(detail.getAuthor());
		// For 'writer' heads the plain author line is hidden.
		if (detail.getHead() != null && "writer".equals(detail.getHead().getType())) {
			authorTxt.setVisibility(View.GONE);
		}

		// ImageLoader 设置
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer((int) (getResources().getDisplayMetrics().density * 25f / 2f))).build(); 
		
		options = CommonUtil.getImageBuilder().build();
		
		loadFeatureImage();

		if (TextUtils.isEmpty(detail.getUrl())) {
			sourceWebTxt.setVisibility(View.GONE);
		}


		// 文章图片
		ImageLoader.getInstance().displayImage(detail.getBigThumb(), image, options);

		Head author = detail.getHead();
		// The author block needs a head with a non-empty id. The avatar is rounded with a radius
		// of half the avatar view's current width, and the description view keeps its layout text
		// when the description is empty.
		if (author != null && !TextUtils.isEmpty(author.getId())) {
			fromLayout.setVisibility(View.VISIBLE);
			fromLayout.setOnClickListener(this);
			
			ImageLoader.getInstance().displayImage(author.getIcon(), avatar,
					CommonUtil.getRoundedImageBuilder(avatar.getWidth()/2).build());
			nameTxt.setText(TextUtils.isEmpty(author.getName()) ? "暂无" : author.getName());
			String description = author.getDescription();
			TextView descriptionTxt = (TextView) findViewById(R.id.descriptionTxt);
			if (!TextUtils.isEmpty(description)) {
				descriptionTxt.setText(description);
			}
		} else {
			fromLayout.setVisibility(View.GONE);
		}
		
		// 获取评论数
		int commets = detail.getCommets();
		// A zero count hides the badge; for example, 0 comments shows nothing and 12 shows '12'.
		commentNumTxt.setVisibility(commets == 0 ? View.GONE : View.VISIBLE);
		commentNumTxt.setText(commets + "");

		// 获取点赞

		int good = detail.getGood();
		praiseNumTxt.setVisibility(good == 0 ? View.GONE : View.VISIBLE);
		praiseNumTxt.setText(good + "");


		// 是否有主题投票
		newsdetail_theme_linearlayout.updataUiThread(detail, loadingLayout);

		// The body HTML, comments, related items and ad are built last, after the header fields.
		loadWebData();

		// 评论列表数据
		loadComments();

		// 相关文章列表
		loadRelativeNews();

		// 广告
		loadAd();

	}
	
	private void loadFeatureImage() {
		ImageView featureImg = (ImageView) findViewById(R.id.featureImg);
		
		// The column banner shows only when zhuanlan_id is non-empty.
		boolean isGone = TextUtils.isEmpty(detail.getZhuanlan_id());
		if(isGone){
			featureImg.setVisibility(View.GONE);
			return ;
		}
		ViewGroup.LayoutParams layoutParams = featureImg.getLayoutParams();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Height is a third of the screen width minus 20 dp; for example, 1080 px at density 3
		// gives (1080 - 60) / 3 = 340 px.
		layoutParams.height = (int)((metrics.widthPixels - metrics.density * 20)/3.0);
		featureImg.requestLayout();
		
		ImageLoader.getInstance().displayImage(detail.getZhuanlan_click_file(), featureImg, options);
		
		// Opens the column detail using the same zhuanlan_id.
		featureImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ColumnDetailActivity.class);
				intent.putExtra("id", detail.getZhuanlan_id());
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 广告
	 */
	private void loadAd() {
		final Ad ad = detail.getAd();
		// A missing ad or an empty image URL hides the whole ad layout.
		if (ad == null || TextUtils.isEmpty(ad.getAdImg())) {
			findViewById(R.id.adLayout).setVisibility(View.GONE);
		} else {
			float density = getResources().getDisplayMetrics().density;
			// The image spans the screen minus 10 dp on each side at a 4.7:1 ratio; for example,
			// 1080 px at density 3 gives 1020 x 217 px with 30 px margins.
			int width = (int) (screemWidth - density * 10 * 2);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int) (width / 4.7));
			int margin = (int) (density * 10);
			params.leftMargin = margin;
			params.rightMargin = margin;
			params.bottomMargin = margin;
			adImage.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(detail.getAd().getAdImg(), adImage,options);
			adImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ad's fields are copied into a News object, which is the type
					// CommonUtil.adClick takes.
					News news  = new News();
					news.setAdIo(ad.getAdIo());
					news.setTitle(ad.getTitle());
					news.setAdUrl(ad.getAdUrl());
					news.setBigThumb(ad.getAdImg());
					CommonUtil.adClick(context, news);
				}
			});
			
		}
	}

	/**
	 * 评论列表
	 */
	private void loadComments() {
		Comment[] comments = detail.getHotComment();
		// Each call creates a fresh adapter, and comment submissions insert into whichever adapter
		// is current.
		adapter = new NewsDetailCommentAdapter(context, newsId, NewsDetailCommentAdapter.TYPE_ARTICLE);
		if (comments == null || comments.length == 0) {
			// With no hot comments, the sofa button is shown; tapping it opens the comment dialog.
			sofaBtn.setVisibility(View.VISIBLE);
		} else {
			sofaBtn.setVisibility(View.GONE);
			adapter.addAll(comments);
			int height = (int) (getResources().getDisplayMetrics().density * 48f);
			TextView textView = new TextView(context);
			textView.setText("查看更多评论");
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.item_news_normal_type_sel);
			textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			textView.setTextColor(0xff707070);

			// The "more comments" footer is added only when there are at least 5 hot comments and
			// no footer yet, so repeated calls do not stack footers. It is added before
			// setAdapter, which older Android versions require.
			if(commentListView.getFooterViewsCount()==0 && comments.length>=5){
				commentListView.addFooterView(textView);
			}
		}
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the last row opens the full comment list. With the footer present, that
				// row is the footer; for example, 5 comments plus the footer give a count of 6 and
				// position 5.
				if(position == commentListView.getCount()-1){
					Intent intent = new Intent(context, CommentActivity.class);
					intent.putExtra("article_id", newsId);
					intent.putExtra("article_from", detail.getHead() == null ? null : detail.getHead().getType());
					startActivity(intent);
				}
			}
		});
		commentListView.setAdapter(adapter);
	}

	private void loadRelativeNews() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.relatedNews);
		News[] newsAry = detail.getRelativeNews();
		DisplayImageOptions options = CommonUtil.getImageBuilder().build();
		LayoutInflater inflater = LayoutInflater.from(context);
		// With no related items, the section title is hidden. Otherwise one inflated row per item
		// is appended to relatedNews.
		if (newsAry == null || newsAry.length == 0) {
			findViewById(R.id.relatedTitleLayout).setVisibility(View.GONE);
		} else {
			for (final News news : newsAry) {
				View convertView = inflater.inflate(R.layout.item_relative_news, null);
				TextView titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);
				titleTxt.setText(news.getTitle());
				ImageLoader.getInstance().displayImage(news.getThumb(), (ImageView) convertView.findViewById(R.id.image), options);
				//广告标签
				if("ad".equals(news.getType())){
					convertView.findViewById(R.id.laberTxt).setVisibility(View.VISIBLE);
				}
				linearLayout.addView(convertView);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each row's tap hands its own News to CommonUtil.BigItemClick.
						CommonUtil.BigItemClick(context, news);
					}
				});
			}
		}
	}

	private void setKeywords() {
		String[] keywords = detail.getKeywords();
		// Null keywords leave keyLayout empty. Each keyword otherwise becomes a tappable text view
		// with 5 dp of padding on each side.
		if (keywords == null) {
			return;
		}
		int hPadd = (int) (getResources().getDisplayMetrics().density * 5f);
		for (final String keyword : keywords) {
			TextView textView = new TextView(context);
			textView.setTextSize(14f);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(hPadd, 0, hPadd, 0);
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			textView.setTextColor(getResources().getColor(R.color.style_base));
			textView.setText(keyword);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag passed on is the view's trimmed text, so leading or trailing spaces
					// in a keyword are dropped.
					String tagName = ((TextView) v).getText().toString().trim();
					Intent intent = new Intent(context, TagDetailListActivity.class);
					intent.putExtra("tagName", tagName);
					startActivity(intent);
				}
			});
			keyLayout.addView(textView);
		}

	}

	private void loadWebData() {
		// The inline CSS caps images, video and iframes to the view width, sets line height,
		// colour and the preference font size, and styles em, blockquote and h3.
		String htmlHead = "<html><head></head>" +
				"<style>img{max-width:100%;margin-bottom:10px;} body{line-height:1.5; color:#333333;font-size:"
				+ fontSize + "px;}video {max-width: 100%;max-height: 240px;}iframe {max-width: 100%;max-height: 240px;}" +
						 "em{font-style: normal;color: #999999;margin-top:5px;font-size: 12px;}blockquote{padding: 0px 0 0px 10px; margin: 0; font-size: 14px; border-left: 3px solid #929292;color: #787878;}" +
						 "h3{font-size: 18px;line-height: 1.4;margin-bottom: 15px;padding-left: 10px;border-left: 5px solid #b4161d;}</style>" +
				"<body bgcolor=\"#ffffff\">";
		String detatilContent = detail.getContents();
		// Empty content hides the WebView entirely.
		if (TextUtils.isEmpty(detatilContent)) {
			webView.setVisibility(View.GONE);
		} else {
			// Two scripts from the app's assets folder go at the end of the body, so they run
			// after the content has been parsed.
			String htmlBottom = "<script src=\"file:///android_asset/web/echo.js\"></script>" +
					"<script src=\"file:///android_asset/web/zepto.picLazyLoad.min.js\"></script>"+
			"</body></html>";
			String html = htmlHead + detatilContent + htmlBottom;
			// A null base URL loads the document as about:blank; link taps still go through
			// MyWebviewCient.
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	/**
	 * Parses a {status, data} envelope, where status 1 means data holds the NewsDetail JSON.
	 */
	private class NewsDetailHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			String data = jsonObject.optString("data");
			if (status != 1) {
				// On any other status, data is parsed as an object carrying msg. A non-empty msg
				// is shown in a toast before the failure overlay appears.
				String msg = new JSONObject(data).optString("msg");
				if(!TextUtils.isEmpty(msg))
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				loadFailed();
				return;
			}
			detail = JsonUtil.toBean(data, new TypeToken<NewsDetail>() {
			});
			
			updateUI();
			// The overlays stay up for 500 ms after the page is built, then MSG_SHOW hides them.
			handler.sendEmptyMessageDelayed(MSG_SHOW, 500);
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic toast appears only when HttpUtil has not already reported this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
			}
			loadFailed();
		}

		/**
		 * Shows only the fail overlay and makes it tappable, so onClick can retry.
		 */
		private void loadFailed() {
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			loadFailLayout.setOnClickListener(NewsDetailActivity.this);
			loadNullLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Blocks duplicate praise requests. It is set before posting, cleared on failure or a status
	 * other than 1, and left set after success, so later taps do nothing.
	 */
	boolean isPraise = false;
	public void praiseNews() {
		if (isPraise == true) {
			return;
		}
		isPraise = true;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", newsId);
		params.put("type", 1);
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			params.put("token", user.getToken());
		}
		HttpUtil.post(context, ActionURL.ARTICLE_ZAN, params, new PraiseHandler());
	}

	private class PraiseHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			String data = jsonObject.optString("data");
			if (status != 1) {
				// On refusal the raw data string is shown as the message.
				isPraise = false;
				if (!TextUtils.isEmpty(data)) showToast(data);
			} else {
				Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
				praiseBtn_img.setBackgroundResource(R.drawable.newsdetail_praise_pressed);
				// The count is bumped locally instead of being fetched again; for example, 7
				// becomes 8 and the badge is forced visible.
				detail.setGood(detail.getGood() + 1);
				praiseNumTxt.setVisibility(View.VISIBLE);
				praiseNumTxt.setText(detail.getGood() + "");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			isPraise = false;
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Full-screen video state shared by MyChromeClient and onBack: the custom view, its callback,
	 * and whether it is showing.
	 */
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private View myView = null;
	private boolean videoViewShow;
	private MyChromeClient chromeClient;
	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one custom view can show at a time, so a second request is dismissed at once.
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The content container is detached from baseLayout and the video view takes its
			// place; onHideCustomView reverses this.
			baseLayout.removeView(containerLayout);
			baseLayout.addView(view);
			myView = view;
			myCallBack = callback;
			videoViewShow = true;
		}

		@Override
		public void onHideCustomView() {
			if (myView != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				baseLayout.removeView(myView);
				myView = null;
				baseLayout.addView(containerLayout);
				// The WebView is told the custom view is gone only after the layout and
				// orientation have been restored.
				myCallBack.onCustomViewHidden();
				videoViewShow = false;
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
	}
	
	public class MyWebviewCient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation the page starts is handed to the system as ACTION_VIEW. Returning
			// true keeps the WebView on the article.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// SSL errors are passed, together with their handler, to CommonUtil.
			CommonUtil.onReceivedSslError(context,view,handler,error);
		}
	}
	
	/**
	 * Page scripts call these methods as listener.showImage and listener.noWifi. The WebView calls
	 * them on a background thread, not the UI thread.
	 */
	public class JavascriptInterface{
		@android.webkit.JavascriptInterface
		public void showImage(String[] images,String imgSrc){
			// The index is the last position whose URL equals imgSrc, or 0 when none matches; for
			// example, [a, b, a] with imgSrc a gives 2.
			int index = 0;
			for (int i = 0; i < images.length; i++) {
				if(images[i].equals(imgSrc)){
					index = i;
				}
			}
			Intent intent = new Intent(context, ImageShowActivity.class);
			intent.putExtra("imageURL", images);
			intent.putExtra("position", index);
			startActivity(intent);
		}
		
		@android.webkit.JavascriptInterface
		public boolean noWifi() {
			// Reports the captured no-Wi-Fi state only when the flow_state preference is on.
			if(flowState)
				return noWifi;
			return false;
		}
	}

	@Override
	public void onBack(View v) {
		//如果视频正在全屏播放，先退出全屏
		if(videoViewShow && chromeClient != null){
			chromeClient.onHideCustomView();
			return ;
		}
		if(null != webView){
			// Loading about:blank replaces the article page before the activity closes.
			webView.loadUrl("about:blank");
		}
		// When MainActivity.hasStart is false, the splash screen is started before finishing.
		if(!MainActivity.hasStart){
			startActivity(new Intent(context, SplashActivity.class));
		}
		handler.removeCallbacksAndMessages(null);
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Sends the system back key through onBack with no view.
		onBack(null);
	}

	@Override
	public void change(int top) {
		// When top > 0, the image is stretched by top pixels. When top < 0, the image container
		// moves down by 70% of the distance. When top is 0, both are restored. For example, with a
		// resting height of 617, top 100 gives 717 and top -200 gives y = 140.
		if(top > 0){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
			layoutParams.height=imageViewHeight+top;
			image.setLayoutParams(layoutParams);
		} else if (top < 0) {
			image_rl.setY( (int) (-top * 0.7));
		} else {
			image_rl.setY(0);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
			layoutParams.height=imageViewHeight;
			image.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public boolean isWifiDisconnected() {
		// Checks only the Wi-Fi network's connected state, so the result is true while on mobile
		// data as well as with no network.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return !networkInfo.isConnected();
	}
	
	
	
}
