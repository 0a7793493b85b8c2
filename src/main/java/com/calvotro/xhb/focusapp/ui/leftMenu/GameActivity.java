/*
 * Shows a paged list of Game entries fetched by POST from ActionURL.ACTIVITY_ORGANIZE and opens
 * ActivitysDetailActivity for a tapped entry. loadFirstPageData resets the XListView to page 1 and
 * shows the loading view. loadData posts the page and limit, and MyHttpResponseHandler then fills
 * GameAdapter, sets the page count and chooses among the loading, failure, empty and list views.
 * The mLoading flag is shared between loadData and the handler, so load-more waits for the current
 * request to finish.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.Game;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.circle.ActivitysDetailActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private View loadingLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	private XListView xlistview;
	private GameAdapter adapter;
	/**
	 * True from loadData until the handler finishes; only onLoadMore checks it, and onRefresh does
	 * not.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_game);
		setStateBarColor(0xFF702332);
		// initView must run first, since loadFirstPageData uses the views and adapter it assigns.
		initView();
		// 加载第一页数据
		loadFirstPageData();
	}

	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);
		adapter = new GameAdapter(context);
		xlistview.setXListViewListener(this);
		xlistview.setAdapter(adapter);
		xlistview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		// Both the failure view and the empty view act as retry buttons that restart from page 1.
		case R.id.view_load_null:
			// 加载第一页数据
			loadFirstPageData();
			break;
		}
	}

	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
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
		params.put("page", page);
		// Each request asks for up to 20 items of the page that the list reports as current.
		params.put("limit", 20);
		HttpUtil.post(context, ActionURL.ACTIVITY_ORGANIZE, params,
				new MyHttpResponseHandler());
	}

	@Override
	public void onRefresh() {
		// 加载某一页数据
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			// 加载某一页数据
			loadData(xlistview.getCurrentPage());
		}
	}

	private class MyHttpResponseHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.optInt("status") == 1) {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject dataObject = jsonObject.optJSONObject("data");
				xlistview.setPageCount(dataObject.getInt("pages"));

				List<Game> newData = JsonUtil.toBeanList(dataObject.getString("list"), new GameListType());
				// A refresh or page 1 replaces the list, and any later page is appended; e.g.
				// loading page 2 adds its items after the first page's.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					// 如果是刷新或者是加载第一页，则清空
					adapter.clear();
				}
				if (newData != null && newData.size() != 0) {
					adapter.addAll(newData);
				}
				// Shows the empty view when, after merging, the adapter holds no items at all.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new GameAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				mLoading = false;
			} else {
				updateFailureState(false);
				mLoading = false;
			}
		}

		/**
		 * Items already shown win over both overlays, so a failed load-more keeps the list
		 * visible; only with an empty adapter does isFailure pick the failure view (request error)
		 * or the empty view (status other than 1).
		 */
		private void updateFailureState(boolean isFailure) {
			loadingLayout.setVisibility(View.GONE);
			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else if (isFailure) {
				// 请求出错
				loadFailLayout.setVisibility(View.VISIBLE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				// 空数据
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.VISIBLE);
			}
			xlistview.update(false);
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}

		class GameListType extends TypeToken<List<Game>> {
		}

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions from the list include header rows; e.g. with one header, tap position 1
			// maps to item 0, while the header (-1) and any row past the items are ignored.
			position = position - xlistview.getHeaderViewsCount();
			if (position > -1 && position < adapter.getCount()) {
				Game data = adapter.getItem(position);
				Intent intent = new Intent(context, ActivitysDetailActivity.class);
				intent.putExtra("activity_id", data.getId());
				startActivity(intent);
			}
		}
	}
}
