/*
 * Shows one category's articles as a paged, refreshable list, using the id and title passed as
 * intent extras. onCreate reads the extras, initView wires the views, and loadFirstPageData resets
 * the list to page 1 and calls loadData. loadData cancels any pending request and posts a new one.
 * NewsListHandler then fills the adapter, or shows the fail or empty view. The mLoading flag, set
 * in loadData and cleared by the handler, keeps onLoadMore from starting a second request while
 * one is pending. Tapping an item opens NewsDetailActivity with that item's id.
 */
package com.calvotro.xhb.focusapp.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分类文章列表
 *
 */
public class ChildTypeActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private View loadFailLayout;

	private View loadLayout;

	private View loadNullLayout;
	private XListView xlistview;

	private NewsListAdapter adapter;

	/**
	 * True from the moment loadData posts until the handler has handled the reply or failure.
	 */
	private boolean mLoading;

	/**
	 * Holds the latest request so a new load can cancel it before its reply arrives.
	 */
	private HttpHandler<String> handler;

	/**
	 * Intent extra keys a caller must set; without them the title is empty and the request carries
	 * a null type_id.
	 */
	public static final String ID = "id";
	public static final String TITLE = "title";
	private String id;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the search result layout, so the empty-state hint is set to the search no-data
		// text below.
		setContentView(R.layout.activity_search_result);

		id = getIntent().getStringExtra(ID);
		title = getIntent().getStringExtra(TITLE);
		initView();
		loadFirstPageData();
	}

	public void initView() {
		((TextView) findViewById(R.id.titleTxt)).setText(title);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		((TextView) findViewById(R.id.loadNoDataHint))
				.setText(getString(R.string.hint_no_data_search));
		// Both the failure view and the empty view act as retry buttons that reload from page 1.
		loadFailLayout
				.setOnClickListener(this);
		loadNullLayout
				.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);

		// The list stays hidden, with the loading view shown, until the first successful reply.
		xlistview.setVisibility(View.GONE);
		adapter = new NewsListAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		}
	}

	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		// Page 1 makes the handler clear the adapter before adding items, so a retry replaces
		// rather than appends.
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int pageNum) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		Map<String, Object> params = new HashMap<String, Object>();
		// Asks for 20 articles per page of this category.
		params.put("limit", 20);
		params.put("page", pageNum);
		params.put("type", "article");
		params.put("type_id", id);
		// Cancels the previous request so that an older reply cannot land after a newer one.
		if (null != handler) {
			handler.cancel(true);
			handler = null;
		}
		handler = HttpUtil.post(this,
				ActionURL.NEW_LIST, params,
				new NewsListHandler());
	}

	@Override
	public void onRefresh() {
		// Requests whatever page the list view reports as current; the handler clears old items
		// while the list is refreshing.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	private class NewsListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			final int status = json.optInt("status");
			// A non-1 status counts as "no data" rather than a network failure, so an empty list
			// shows the empty view.
			if (status != 1) {
				updateFailureState(false);
				mLoading = false;
				return;
			}

			loadFailLayout.setVisibility(View.GONE);
			loadLayout.setVisibility(View.GONE);

			if (!xlistview.isShown()) {
				xlistview.setVisibility(View.VISIBLE);
			}
			JSONObject data = json.optJSONObject("data");
			JSONObject page = data.getJSONObject("page");
			// pageTotal tells the list view how many pages exist for load-more.
			xlistview.setPageCount(page.getInt("pageTotal"));
			List<News> newsList = JsonUtil.toBeanList(data.getString("list"),
					new NewsListTypeToken());

			// A refresh, or the first page, replaces the current items instead of appending to them.
			if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
				adapter.clear();
			}

			if (newsList != null && newsList.size() != 0) {
				adapter.addAll(newsList);
			}

			// The empty view depends on the adapter's total count after merging. For example, page
			// 2 returning nothing after 20 items keeps it hidden.
			loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
					: View.GONE);
			if (adapter == null) {
				adapter = new NewsListAdapter(context);
				xlistview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			xlistview.update(true);

			mLoading = false;
		}

		/**
		 * Existing items stay visible on any failure. Only with an empty adapter does
		 * internet=true show the retry view and internet=false show the empty view.
		 */
		private void updateFailureState(boolean internet) {
			loadLayout.setVisibility(View.GONE);
			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else if (internet) {
				loadFailLayout.setVisibility(View.VISIBLE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.VISIBLE);
			}
			xlistview.update(false);
		}

		@Override
		public void onFailure(Throwable ex) {
			updateFailureState(true);
			mLoading = false;
		}

		class NewsListTypeToken extends TypeToken<List<News>> {
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Click positions include header rows. With one header, position 1 maps to item 0, and
			// tapping the header gives -1, which is ignored.
			position = position - xlistview.getHeaderViewsCount();
			if (position > -1) {
				Intent intent = new Intent(ChildTypeActivity.this,
						NewsDetailActivity.class);
				intent.putExtra("news_id", adapter.getItem(position)
						.getId());
				startActivity(intent);
			}
		}
	}
}
