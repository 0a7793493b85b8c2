/*
 * Loads one paged list of OtherArticle items for a HotActivity tab from ActionURL.OTHERARITCLE and
 * opens NewsDetailActivity for a tapped item. onCreateView inflates the layout, then
 * onActivityCreated reads the tab index, wires up the views and requests page 1. On success,
 * ListHandler fills PersonAdapter and defers the switch between the loading, empty and list views
 * by 300 ms through DelayedRefresh. On failure or a status other than 1, it shows the failure or
 * empty view instead. mLoading, set by loadData and cleared by the handler, keeps load-more from
 * overlapping a pending request.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Hot_Item_Fragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Tab index from the POSITION argument, 0 or 1 from HotActivity's pager; loadData sends it as
	 * hot plus 1.
	 */
	int fragmentPosition;
	public static final String POSITION = "positon";
	private Context context;
	private View layout;
	private View loadingLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	private XListView xlistview;
	private PersonAdapter adapter;
	private boolean mLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_news, null);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must hold POSITION, which HotActivity's adapter supplies; a missing key
		// reads as 0.
		fragmentPosition = getArguments().getInt(POSITION);
		this.context = getActivity();
		// initView needs the layout from onCreateView and the context assigned just above.
		initView();
		// 加载第一页数据
		loadFirstPageData();
	}

	public void initView() {
		loadFailLayout = layout.findViewById(R.id.view_load_fail);
		loadNullLayout = layout.findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = layout.findViewById(R.id.view_loading);
		xlistview = (XListView) layout.findViewById(R.id.xListView1);
		// 首次加载前隐藏列表
		xlistview.setVisibility(View.GONE);
		adapter = new PersonAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		// Both overlays retry from page 1 when tapped.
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
		// Cleared on failure, on a status other than 1, or when the delayed refresh runs, so
		// onLoadMore stays blocked during the 300 ms delay too.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", 1);
		// Tab 0 requests hot 1 and tab 1 requests hot 2; type is fixed at 1.
		params.put("hot", this.fragmentPosition + 1);
		params.put("page", page);
		params.put("limit", 20);
		HttpUtil.post(context, ActionURL.OTHERARITCLE, params, new ListHandler());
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

	private class ListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.optInt("status") == 1) {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject dataObject = jsonObject.optJSONObject("data");
				JSONObject pageObject = dataObject.getJSONObject("page");
				xlistview.setPageCount(pageObject.getInt("pageTotal"));

				List<OtherArticle> newData = JsonUtil.toBeanList(dataObject.getString("list"), new ListType());
				// A refresh or page 1 replaces the contents; later pages are appended.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					// 如果是刷新或者是加载第一页，则清空
					adapter.clear();
				}
				if (newData != null && newData.size() != 0) {
					adapter.addAll(newData);
				}
				if (adapter == null) {
					adapter = new PersonAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// 延迟300毫秒后更新异常页和列表的显示状态
				new Handler().postDelayed(new DelayedRefresh(), 300);
			} else {
				updateFailureState(false);
				mLoading = false;
			}
		}

		/**
		 * With items already in the adapter both overlays are hidden, so a failed later page keeps
		 * the list; only an empty adapter shows the failure view (request error) or the empty view
		 * (status other than 1).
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

		class ListType extends TypeToken<List<OtherArticle>> {
		}

		// 延迟刷新 控制异常页和listview
		class DelayedRefresh implements Runnable {

			@Override
			public void run() {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				// The list is shown only when it has items, so an empty first page leaves just the
				// empty view visible.
				if (!xlistview.isShown() && adapter.getCount() != 0) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				mLoading = false;
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts header rows, e.g. one header maps tap position 1 to item 0; the header and
			// positions past the items are skipped.
			position = position - xlistview.getHeaderViewsCount();
			if (position > -1 && position < adapter.getCount()) {
				OtherArticle data = adapter.getItem(position);
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("news_id", data.getId());
				startActivity(intent);
			}
		}
	}

	public void contentShare(View v) {
	}

}
