/*
 * Shows paged search results for the keyword passed in the KEY_WORD extra, requesting 20 posts per
 * page from the post/list endpoint. loadFirstPageData resets the list to page 1 and shows the
 * loading view. loadData sends the request, and CommentListHandler fills the adapter and switches
 * between the loading, failure, empty and list views. mLoading is true while a request is in
 * flight so onLoadMore can skip; onRefresh does not check it. Tapping a row opens
 * PostsDetailActivity with the item's id, and tapping the failure or empty view retries from page
 * 1.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.BanKuai;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.LoadNullLayout;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	public static final String KEY_WORD = "keyWord";
	private String keyWord;
	private View loadingLayout;
	private View loadFailLayout;
	private LoadNullLayout loadNullLayout;
	private XListView xlistview;
	private boolean mLoading;
	private GroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_search_result);
		// Null when the extra is absent, in which case the title and the name parameter are null.
		keyWord = getIntent().getStringExtra(KEY_WORD);
		initView();
		loadFirstPageData();
	}

	public void initView() {
		((TextView) findViewById(R.id.titleTxt)).setText(keyWord);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
		loadNullLayout.setData("暂无搜索结果", null, null, null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: density 3.0 gives a 30px gap between rows.
		final int margin = (int) (10 * metrics.density);
		xlistview.setDivider(new ColorDrawable(0xFFF3F4F9));
		xlistview.setDividerHeight(margin);
		// The list stays hidden until the first successful response.
		xlistview.setVisibility(View.GONE);
		adapter = new GroupAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift positions. With one header, position 3 maps to adapter index
				// 2; taps on headers or footers fall outside the range and are ignored.
				int adapterPosition = position - xlistview.getHeaderViewsCount();
				if (adapterPosition > -1 && adapterPosition < adapter.getCount()) {
					Intent intent = new Intent(context, PostsDetailActivity.class);
					intent.putExtra("post_id", adapter.getItem(adapterPosition).getId());
					startActivity(intent);
				}
			}
		});
	}

	public void contentShare(View v) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the failure view and the empty view restart the search from page 1.
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		default:
			break;
		}
	}

	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		// Reset and set page 1 before reading getCurrentPage, so the request asks for the first
		// page.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		// Set before the request; both handler paths clear it.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", keyWord);
		params.put("page", page);
		params.put("limit", 20);
		HttpUtil.post(context, ActionURL.URL + "index.php/post/list", params, new CommentListHandler());
	}

	private class CommentListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.optInt("status");
			if (status == 1) {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject dataObject = jsonObject.optJSONObject("data");
				// The total page count is handed to xlistview, which uses it for paging.
				int pages = dataObject.getInt("pages");
				xlistview.setPageCount(pages);
				List<BanKuai> list = JsonUtil.toBeanList(dataObject.getString("list"),
						new TypeToken<List<BanKuai>>() {
						});
				// On a refresh or page 1, old rows are cleared so the new page replaces them;
				// otherwise the page is appended.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				// The empty view depends on the total row count, so an empty later page keeps the
				// earlier rows visible.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new GroupAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				// update(true) follows a successful load, and update(false) follows a non-1 status
				// or a network failure.
				xlistview.update(true);
			} else {
				// A non-1 status is treated as "no results": the empty view appears only if
				// nothing is loaded, never the failure view.
				updateFailureState(false);
			}
			mLoading = false;
		}

		private void updateFailureState(boolean isFailure) {
			loadingLayout.setVisibility(View.GONE);
			// Rows already loaded stay visible; the failure or empty overlay appears only when the
			// adapter has no rows.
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
	}

	@Override
	public void onRefresh() {
		// Requests whatever page xlistview currently reports, without checking mLoading.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Skipped while a request is pending, so repeated scroll triggers don't send duplicate
		// requests.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
}
