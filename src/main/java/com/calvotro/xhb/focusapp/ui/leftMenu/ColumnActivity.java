/*
 * Lists SecialColumn entries page by page from the SPECIAL_lIST endpoint. onCreate builds the
 * views, registers itself as the list's listener and calls loadFirstPageData, which shows the
 * loading view, resets the list to page 1 and posts the request through loadData.
 * CommentListHandler parses the reply, takes the page total from the server, fills the adapter and
 * settles which of the loading, failure and empty placeholder views remains. mLoading is raised
 * before each request and cleared on every reply path, keeping onLoadMore from overlapping a
 * pending request.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.SecialColumn;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ColumnActivity  extends BaseActivity  implements View.OnClickListener,XListView.IXListViewListener{

	private XListView xlistview;
	private ColumnAdapter adapter;
	private boolean mLoading;
	
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_column);
		setStateBarColor(0xff313131);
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
		
		xlistview.setVisibility(View.GONE);
		adapter = new ColumnAdapter(context);
		xlistview.setAdapter(adapter);
		// Registering the listener is what lets the list call onRefresh and onLoadMore; only
		// pull-to-refresh is switched off here.
		xlistview.setXListViewListener(this);
		xlistview.setPullRefreshEnable(false);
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
		// Placeholders are hidden before the request; the handler shows one again only if the
		// adapter ends up empty.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 2);
		params.put("page", page);
		params.put("limit", 20);
		HttpUtil.post(context, ActionURL.SPECIAL_lIST, params, new CommentListHandler());
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// onRefresh has no such guard; this check stops repeated load-more calls while a request
		// is pending.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
	
	public void contentShare(View view) {
		
	}
	
	private class CommentListHandler extends HttpResponseHandler {
		
		@Override
		public void onSuccess(String string) throws Exception {
			JSONObject jsonobject = new JSONObject(string);
			int status = jsonobject.optInt("status");
			
			if (status == 1) {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject data = jsonobject.optJSONObject("data");
				// The reply must hold data.page.pageTotal and data.list; getJSONObject, getInt and
				// getString throw JSONException if any of them is absent.
				JSONObject page = data.getJSONObject("page");
				xlistview.setPageCount(page.getInt("pageTotal"));
				List<SecialColumn> list = JsonUtil.toBeanList(data.getString("list"), new TypeToken<List<SecialColumn>>(){});
				// Refreshing or page 1 replaces the rows; later pages are appended, so a second
				// page of 20 after the first gives 40 rows.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if(null != list && list.size() != 0) {
					adapter.addAll(list);
				}
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new ColumnAdapter(context);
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
				// A non-1 status counts as an empty result, so with no rows listed the empty view
				// shows rather than the failure view.
				updateFailureState(false);
				mLoading = false;
			}
		}

		/**
		 * Rows already listed take priority: they stay and both placeholders hide; only an empty
		 * adapter lets isFailure choose the failure view (true) or the empty view (false).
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
