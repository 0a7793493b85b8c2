/*
 * Shows a paged list of videos from the MEDIA endpoint in an XListView, with loading, failure and
 * empty overlays over it. onCreate builds the views and requests page 1. loadData posts type, page
 * and a limit of 20, and CommentListHandler parses the reply, sets the page count, replaces or
 * appends rows, updates the overlays and reveals the list after a short delay. The mLoading flag
 * is set by each request and cleared on every exit path of the handler, and onLoadMore checks it
 * so that only one load-more request is in flight at a time.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.Video;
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

public class VideoActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	
	private XListView xlistview;

	private View loadFailLayout;
	private View loadNullLayout;
	private View loadingLayout;
	private boolean mLoading;
	private VideoAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_video);
		setStateBarColor(0xFF313131);

		initView();
		loadFirstPageData();
		
	}
	
	/**
	 *初始化UI资源
	 */
	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);

		
		xlistview = (XListView) findViewById(R.id.xListView1);
		// The list stays hidden until the first response arrives, so only the loading overlay
		// shows.
		xlistview.setVisibility(View.GONE);
		adapter = new VideoAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include header rows, so with one header a tap at position 1 is item 0.
				// The range check skips taps on header and footer rows.
				position = position - xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					Video video = adapter.getItem(position);
					Intent intent = new Intent(context, NewsDetailActivity.class);
					intent.putExtra("news_id", video.getId());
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
			// Both overlays act as retry buttons that restart from page 1.
			loadFirstPageData();
			break;
		default:
			break;
		}
	}	
	
	/**
	 * 初次加载
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		// The list is reset and set back to page 1 before the request, so the handler sees page 1
		// and clears the old rows.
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
		params.put("type","video");
		params.put("page", page);
		params.put("limit",20);

		HttpUtil.post(context, ActionURL.MEDIA, params, new CommentListHandler());
	}
	
	@Override
	public void onRefresh() {
		// Reloads the page the list reports as current. Because the list is refreshing, the
		// handler clears the adapter first, so the result replaces the rows instead of adding to
		// them.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Scrolling can fire load-more repeatedly, so a second request is skipped while one is in
		// flight.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
	@SuppressWarnings("unused")
	public void contentShare(View view){
		
	}
	private class CommentListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			 int code = json.optInt("status");

			// Any status other than 1 goes down the empty path rather than the failure path. The
			// empty overlay shows only when there are no rows yet, and mLoading is cleared before
			// returning so later loads are not blocked.
			if (code != 1) {
				updateFailureState(false);
				mLoading = false;
				return;
			}
			loadFailLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);

			JSONObject data = json.optJSONObject("data");
			JSONObject page = data.getJSONObject("page");
			//总页数	
			int pageTotal=page.getInt("pageTotal");

            //设置总的page数
			xlistview.setPageCount(pageTotal);
			List<Video> list = JsonUtil.toBeanList(data.getString("list"),
					new TypeToken<List<Video>>() {
					});

			// The first page or a refresh replaces the rows; any other page is appended to them.
			if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
				adapter.clear();
			}

			// A null or empty list leaves the existing rows untouched.
			if (list != null && list.size() != 0 ) {
				adapter.addAll(list);
			}

			// The empty overlay depends on the total after merging, not on this page alone, so an
			// empty later page keeps earlier rows on screen.
			loadNullLayout.setVisibility(adapter.getCount() != 0 ? View.GONE:View.VISIBLE);

			if (adapter == null) {
				adapter = new VideoAdapter(context);
				xlistview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			
			// The list is shown and updated after 300 ms. mLoading stays true until then, so
			// load-more calls during the delay are ignored. update gets true here and false on the
			// failure path.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				  if(!xlistview.isShown()){
						xlistview.setVisibility(View.VISIBLE);
				  }
					xlistview.update(true);
					mLoading = false;
				}
			}, 300);
		}

		/**
		 * showFailPage is true for network failures and false for a non-1 status. When the adapter
		 * already has rows, both overlays are hidden so those rows stay visible.
		 */
		private void updateFailureState(boolean showFailPage) {
			loadingLayout.setVisibility(View.GONE);

			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else if (showFailPage) {
				loadFailLayout.setVisibility(View.VISIBLE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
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
	}
}
