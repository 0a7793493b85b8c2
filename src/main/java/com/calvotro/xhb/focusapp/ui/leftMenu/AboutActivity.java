/*
 * Lists About entries fetched from the ABOUT_US endpoint and opens AboutDetailActivity for a
 * tapped row. onCreate builds the views in initView, then calls loadFirstPageData, which shows the
 * loading view, resets the list to page 1 and posts the request through loadData.
 * MyHttpResponseHandler parses the reply, fills the shared adapter and decides which of the
 * loading, failure and empty placeholder views stays visible. mLoading is raised before each
 * request and cleared on every reply path, so onLoadMore cannot start a second request while one
 * is pending.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.About;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity  implements View.OnClickListener,XListView.IXListViewListener{

	private XListView xlistview;
	private AboutAdapter adapter;
	private boolean mLoading;
	
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setStateBarColor(getResources().getColor(R.color.style_base));
		initView();
		loadFirstPageData();
	}
	
	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		
		loadingLayout = findViewById(R.id.view_loading);
		
		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
		
		adapter = new AboutAdapter(context);
		xlistview.setAdapter(adapter);
		
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				position-=xlistview.getHeaderViewsCount();// 获取ListView中填充的HeaderView的个数。
				// With one header view, tapping the first data row gives raw position 1, which
				// becomes 0; tapping the header itself becomes -1 and is ignored.
				if(position>-1){
					Intent intent = new Intent(context, AboutDetailActivity.class);
					// The key matches AboutDetailActivity.ABOUT, which reads the entry back with
					// getSerializableExtra and finishes itself if it is not an About.
					intent.putExtra("about", adapter.getItem(position));
					startActivity(intent);
				}
			}
		});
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
	
	/**
	 * 加载该模块第一页的数据
	 */
	public void loadFirstPageData() {
		// 列表第一次显示
		loadingLayout.setVisibility(View.VISIBLE);
		// The list is reset to page 1 and hidden, so only the loading view shows until a
		// successful reply makes the list visible again.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	/**
	 * 加载指定页的数据
	 * 
	 * @param page 页码
	 */
	public void loadData(int page) {
		// Each call asks for up to 20 rows of the given page; both placeholders are hidden until
		// the reply decides which one, if any, to show.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 1);
		params.put("page", page);
		params.put("limit", 20);
		HttpUtil.post(context, ActionURL.ABOUT_US, params, new MyHttpResponseHandler());
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
	
	private class MyHttpResponseHandler extends HttpResponseHandler {
		
		@Override
		public void onSuccess(String string) throws Exception {
			JSONObject jsonobject = new JSONObject(string);
			int status = jsonobject.optInt("status");
			
			if (status == 1) {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				xlistview.setPageCount(1);
				List<About> list = JSON.parseArray(jsonobject.getString("data"),About.class);
				// Refreshing or page 1 replaces the rows; any later page is appended to what is
				// already listed.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if(null != list && list.size() != 0) {
					adapter.addAll(list);
				}
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new AboutAdapter(context);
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
				// A status other than 1 counts as an empty result rather than a network failure,
				// so with nothing listed the empty view appears instead of the failure view.
				updateFailureState(false);
				mLoading = false;
			}
		}

		/**
		 * Rows already listed take priority: on any failure they stay and both placeholders hide;
		 * only with an empty adapter does isFailure choose between the failure view (true) and the
		 * empty view (false).
		 */
		private void updateFailureState(boolean isFailure) {
			loadingLayout.setVisibility(View.GONE);
			if(!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else if(isFailure) {
				loadFailLayout.setVisibility(View.VISIBLE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.VISIBLE);
			}
			xlistview.update(false);
		}
		
		@Override
		public void onFailure(Throwable e) {
			updateFailureState(true);
			mLoading = false;
		}
	}
	
	
}
