/*
 * Shows paged results for a search keyword passed in the launching Intent, fetched 20 at a time
 * from the search endpoint into an XListView. onCreate reads the keyword and builds the views,
 * then loadFirstPageData puts the list back on page 1 and calls loadData, which posts the request.
 * NewsListHandler then fills the adapter, or switches to the fail view or the empty view.
 * Pull-to-refresh and load-more both call loadData with the list's current page, and mLoading
 * stops load-more from starting a second request while one is running. Tapping the fail or empty
 * view starts over from page 1, and tapping a row opens the news detail screen.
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
import com.calvotro.xhb.focusapp.model.SearchResult;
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

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	public static final String TAG_NAME = "tagName";
	/**
	 * Intent extra key under which the caller passes the search text; it is read once in onCreate.
	 */
	public static final String KEYWORD = "keyword";
	private View loadLayout, loadFailLayout, loadNullLayout;
	private XListView xlistview;
	/**
	 * The request in flight, kept so loadData can cancel it before posting the next one.
	 */
	private HttpHandler<String> handler;
	/**
	 * Set when loadData posts a request and cleared at the end of either handler callback; only
	 * onLoadMore checks it.
	 */
	private boolean mLoading;
	private SearchAdapter adapter;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		// Must be read before initView, which puts it in the title, and before the first load,
		// which sends it as the query.
		keyword = getIntent().getStringExtra(KEYWORD);
		initView();
		loadFirstPageData();
	}

	public void initView() {
		((TextView) findViewById(R.id.titleTxt)).setText(keyword);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		((TextView) findViewById(R.id.loadNoDataHint)).setText(getString(R.string.hint_no_data_search));
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);
		// The list stays hidden until the first successful response, and the loading view shows
		// meanwhile.
		xlistview.setVisibility(View.GONE);
		// Created here so it exists before any response arrives, because updateFailureState calls
		// adapter.isEmpty().
		adapter = new SearchAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the fail view and the empty view act as retry buttons that restart from page 1.
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		}
	}

	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
		// Setting page 1 makes the request below ask for the first page, and it makes onSuccess
		// clear the old rows instead of appending.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("limit", 20);
		params.put("page", page);
		params.put("keywords", keyword);
		// handler always points at the latest request, so a retry or refresh replaces a request
		// that is still running instead of adding to it.
		if (handler != null) {
			handler.cancel(true);
		}
		handler = HttpUtil.post(context, ActionURL.SEARCH, params, new NewsListHandler());
	}

	@Override
	public void onRefresh() {
		// Refresh is not checked against mLoading; the cancel in loadData takes the place of that
		// check.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Load-more can fire repeatedly while scrolling, and the flag lets only one request run at
		// a time.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	/**
	 * A status other than 1 counts as an empty result, not a failure, so the empty view appears
	 * instead of the fail view when nothing is listed.
	 */
	private class NewsListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jObject = new JSONObject(response);
			if (jObject.optInt("status") != 1) {// handle fail
				updateFailureState(false);
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				jObject = jObject.optJSONObject("data");
				// The list gets the total page count from data.page.pageTotal, and XListView keeps
				// the current page that later loads request.
				xlistview.setPageCount(jObject.getJSONObject("page").getInt("pageTotal"));
				List<SearchResult> list = JsonUtil.toBeanList(jObject.getString("list"), new SearchResultListType());
				// The first page or a refresh replaces the shown rows, while later pages append:
				// page 1 with 20 results and then page 2 with 20 results give 40 rows.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				// The empty view is shown only when the adapter ends with no rows, for example
				// when page 1 returned an empty list.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new SearchAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The list gets true here and false from updateFailureState, depending on which
				// callback ran.
				xlistview.update(true);
			}
			mLoading = false;
		}

		/**
		 * Keeps rows already shown when a later page fails. The overlays appear only on an empty
		 * adapter, where isFailure picks the fail view for a network error and the empty view for
		 * a bad status.
		 */
		private void updateFailureState(boolean isFailure) {
			loadLayout.setVisibility(View.GONE);
			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				if (isFailure) {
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

		class SearchResultListType extends TypeToken<List<SearchResult>> {
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions count header views first, so with one header a tap at position 3 is
			// adapter item 2. A tap on a header gives a negative index and is ignored.
			position = position - xlistview.getHeaderViewsCount();
			if (position > -1) {
				SearchResult result = adapter.getItem(position);
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("news_id", result.getId());
				startActivity(intent);
			}
		}
	}

}
