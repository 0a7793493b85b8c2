/*
 * Shows one author's or media source's article list under a profile header, fetched page by page
 * from the article-list endpoint. onCreate reads the OtherArticle and type extras, initView builds
 * the list and its header, then loadFirstPageData sends the first request. The private ListHandler
 * fills both the header and the adapter from each response. The loading, failure and empty
 * layouts, the list's visibility and the mLoading flag are shared by the request methods and the
 * handler, which switches them as responses arrive.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.main.NewsListAdapter;
import com.calvotro.xhb.focusapp.ui.my.OtherUserInfoActivity;
import com.calvotro.xhb.focusapp.util.ImageUtils;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 自由撰稿人或媒体源作者的文章列表
 * 
 */
public class AuthorArticleActivity2 extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Intent extra keys; TYPE is also reused as the request parameter name in loadData.
	 */
	public static final String AUTHOR_ARTICLE = "author article";
	public static final String TYPE = "type";

	private ImageView authorImage;
	private TextView friendsNameTv;
	private TextView friendsDecTv;
	private ImageView friendsIcon;
	private TextView articleCountTv;

	private View loadingLayout;
	private XListView xlistview;
	private NewsListAdapter adapter;
	private View loadFailLayout, loadNullLayout;
	/**
	 * Set when a request is sent and cleared by the handler; onLoadMore skips new requests while
	 * it is set.
	 */
	private boolean mLoading;
	
	/**
	 * Supplies the id sent with each request and, for writers, the user id opened from the header.
	 */
	private OtherArticle otherArticle;
	private String type;

	private String description;
	/**
	 * True only when the type extra equals "writer". It picks the header layout, hides the
	 * background image, shows the article count and lets the name and icon open a user profile.
	 */
	private boolean isWriter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_author);
		
		// The extra is taken only if it really is an OtherArticle. loadData reads its id, so
		// callers must pass one under AUTHOR_ARTICLE.
		Serializable serializableExtra = getIntent().getSerializableExtra(AUTHOR_ARTICLE);
		if(serializableExtra instanceof OtherArticle)
			otherArticle = (OtherArticle) serializableExtra;
		
		type = getIntent().getStringExtra(TYPE);
		isWriter = "writer".equals(type);

		// initView must run before loadFirstPageData because the loading layouts and the list are
		// looked up there.
		initView();
		loadFirstPageData();
	}

	public void initView() {
		View shareBtn = findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(this);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);

		loadingLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);

		// The header is added before setAdapter, and the list stays hidden until a successful
		// response makes it visible.
		addHeaderView();
		xlistview.setVisibility(View.GONE);

		adapter = new NewsListAdapter(context, false);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);

		xlistview.setDivider(new ColorDrawable(0xffdcdcdc));
		xlistview.setDividerHeight(1);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count header rows too, so the header count is subtracted. A tap on a
				// header gives a negative index and is ignored, and the first article maps to 0.
				position -= xlistview.getHeaderViewsCount();
				if (position > -1) {
					News item = adapter.getItem(position);
					Intent intent = new Intent(context,
							NewsDetailActivity.class);
					intent.putExtra("news_id", item.getId());
					startActivity(intent);
				}
			}
		});

	}

	private void addHeaderView() {
		View headerView = LayoutInflater.from(context).inflate(
				isWriter ? R.layout.author_header_view : R.layout.source_header_view, xlistview, false);
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Height follows screen width at a fixed ratio. For example, a 1080 px wide screen gives
		// 1080 / 2.14 ≈ 504.67, cast down to 504 px.
		lp.height = (int) (getResources().getDisplayMetrics().widthPixels / 2.14);

		xlistview.addHeaderView(headerView);

		authorImage = (ImageView) findViewById(R.id.authorImage);
		friendsNameTv = (TextView) findViewById(R.id.friendsNameTv);
		friendsNameTv.setOnClickListener(this);
		friendsDecTv = (TextView) findViewById(R.id.friendsDecTv);
		friendsIcon = (ImageView) findViewById(R.id.friendsIcon);
		friendsIcon.setOnClickListener(this);
		articleCountTv = (TextView) findViewById(R.id.articleCountTv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.friendsIcon:
		case R.id.friendsNameTv:
			// Only writer headers link to a profile; for sources a tap on the name or icon does
			// nothing.
			if(isWriter) {
				Intent i = new Intent(context, OtherUserInfoActivity.class);
				i.putExtra("userId", otherArticle.getId());
				context.startActivity(i);
			}
			break;

		case R.id.shareBtn:
			break;
			
		case R.id.view_load_fail:
		case R.id.view_load_null:
			// Tapping the failure or empty view retries from page 1.
			loadFirstPageData();
			break;

		default:
			break;
		}
	}

	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);

		// Resets paging so page 1 is requested, and hides the list behind the loading view while
		// it loads.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);

		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int currentPage) {
		mLoading = true;

		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		// Each request asks for 20 articles of the given page, for the author id and type taken
		// from the intent.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", otherArticle.getId());
		params.put(TYPE, type);
		params.put("limit", 20);
		params.put("page", currentPage);
		HttpUtil.post(context, ActionURL.ARTICLE_lIST, params,
				new ListHandler());
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (mLoading) {
			return;
		}
		loadData(xlistview.getCurrentPage());
	}
	
	/**
	 * Fills the header from the response's data object; optString and optInt turn missing keys
	 * into empty text or 0 rather than throwing.
	 */
	public void setHeaderData(JSONObject json) {
		// 背景图
		String backgroundUrl = json.optString("bgm");
		if(!isWriter)
			ImageUtils.displayImage(authorImage, backgroundUrl);

		// 名字
		String author = json.optString("name");
		friendsNameTv.setText(author);

		// 描述
		description = json.optString("description");
		friendsDecTv.setText(description);

		// 头像
		String iconUrl = json.optString("icon");
		ImageUtils.displayRoundImage(friendsIcon, iconUrl);

		// 文章：
		if(isWriter) {
			int count = json.optInt("articleTotal");
			articleCountTv.setText("文章：" + count);
		}
		
	}

	private class ListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String jsonStr) throws Exception {
			final JSONObject json = new JSONObject(jsonStr);
			int status = json.optInt("status");
			// Any status other than 1 is handled as a failure without an exception, which shows
			// the empty view if nothing is listed yet.
			if (status != 1) {
				updateFailureState(false);
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				final JSONObject jsonData = json.optJSONObject("data");
				final JSONObject pageObject = jsonData.getJSONObject("page");
				final int pageTotal = pageObject.getInt("pageTotal");
				// The response's page total is handed to the list along with the current page it
				// tracks.
				xlistview.setPageCount(pageTotal);

				// The header is refreshed from every successful page, not only the first.
				setHeaderData(jsonData);
				
				final List<News> list = JsonUtil.toBeanList(
						jsonData.getString("list"),
						new TypeToken<List<News>>() {
						});
				// A refresh or a page-1 load replaces the content; later pages are appended to
				// what the adapter already holds.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}

				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}

				// The empty view depends on the adapter total after merging, so an empty later
				// page does not hide rows already shown.
				loadNullLayout
						.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
								: View.GONE);

				if (adapter == null) {
					adapter = new NewsListAdapter(context, false);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				mLoading = false;
			}
		}

		/**
		 * isException is true for network failures and false for a non-1 status. When rows are
		 * already shown both overlays stay hidden so the list remains. Otherwise a network failure
		 * shows the retry layout and a bad status shows the empty layout.
		 */
		private void updateFailureState(boolean isException) {
			loadingLayout.setVisibility(View.GONE);

			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				if (isException) {
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				} else {
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			}

			xlistview.update(false);
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}

	}

}
