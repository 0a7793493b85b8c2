/*
 * Shows a paged list of articles fetched from the OTHERARITCLE endpoint, 20 per page, with three
 * overlays for loading, load failure and empty results. loadFirstPageData resets the list to page
 * 1, and loadData posts a request for a given page. CommentListHandler merges the rows into the
 * adapter and picks which overlay to show. XListView pull callbacks reuse loadData, and mLoading
 * stops load-more from starting while a request is pending. Tapping a row opens NewsDetailActivity
 * with the article id as "news_id".
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LongArticleActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private XListView xlistview;
	private LongArticleAdapter adapter;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadingLayout;
	/**
	 * True from the moment loadData posts a request until the handler finishes with it.
	 */
	private boolean mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_long_article);
		setStateBarColor(0xff0075a9);
		initView();
		loadFirstPageData();
	}
	
	public void initView(){
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);
		// The list stays hidden until a successful response makes it visible.
		xlistview.setVisibility(View.GONE);
		adapter = new LongArticleAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both overlays act as retry buttons and restart from page 1.
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		}
	}
	
	public void contentShare(View view){
		
	}
	
	/**
	 * Shows the loading overlay and hides the list, then resets XListView's paging to page 1
	 * before requesting that page.
	 */
	public void loadFirstPageData(){
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}
	
	public void loadData(int page){
		// Set before posting so that onLoadMore skips while this request is in flight.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 7);
		params.put("page", page);
		params.put("limit", 20);
		HttpUtil.post(context, ActionURL.OTHERARITCLE, params,
				new CommentListHandler());
	}

	private class CommentListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("status");
			// A status other than 1, including a missing one, counts as "no data" rather than
			// failure. The empty overlay appears only if the adapter holds no rows.
			if (status != 1) {
				updateFailureState(false);
				mLoading = false;
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject data = json.optJSONObject("data");
				// getJSONObject, getInt and getString throw JSONException when data.page.pageTotal
				// or data.list is absent, and the exception leaves onSuccess.
				JSONObject pageObj = data.getJSONObject("page");
				xlistview.setPageCount(pageObj.getInt("pageTotal"));
				List<OtherArticle> dataList = JsonUtil.toBeanList(
						data.getString("list"), new OtherArticleListToken());
				// Clearing on refresh or page 1 makes a reload replace the rows, while later pages
				// are appended below the earlier ones.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1)
					adapter.clear();
				if (dataList != null && dataList.size() != 0) {
					adapter.addAll(dataList);
				}
				// Checked after merging, so the empty overlay shows only when no rows exist at
				// all.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

				if (adapter == null) {
					adapter = new LongArticleAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!xlistview.isShown())
					xlistview.setVisibility(View.VISIBLE);
				xlistview.update(true);
				mLoading = false;
			}
		}
		
		/**
		 * When rows are already shown, both overlays stay hidden and the old content remains.
		 * Otherwise failure picks the fail overlay and non-failure picks the empty overlay.
		 */
		private void updateFailureState(boolean failure){
			loadingLayout.setVisibility(View.GONE);
			if(!adapter.isEmpty()){
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				if(failure){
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

		class OtherArticleListToken extends TypeToken<List<OtherArticle>> {
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Click positions count the list's header views. With one header, a tap at position 3
			// maps to adapter row 2, and the bounds check ignores taps on headers and footers.
			int headerCount = xlistview.getHeaderViewsCount();
			position -= headerCount;
			if(position > -1 && position < adapter.getCount()){
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("news_id", adapter.getItem(position).getId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Reloads whatever page XListView reports as current, and does not check mLoading.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if(!mLoading)
			loadData(xlistview.getCurrentPage());
	}
}
