/*
 * Shows the signed-in user's comments, fetched 20 per request from ActionURL.MY_COMMENT into an
 * XListView backed by CommentAdapter. onCreate builds the views and then either closes the screen
 * when there is no current user or loads page 1. loadFirstPageData resets the list and shows the
 * loading view. loadData posts the request, and CommentListHandler replaces or extends the rows,
 * chooses among the loading, failure and empty views, and tells the list whether the load
 * succeeded. mLoading is set by loadData and cleared at the end of onSuccess and in onFailure, so
 * load-more cannot start a second request while one is pending.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.MyComment;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.circle.PostsDetailActivity;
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
 * 我的评论
 */

public class CommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView xlistview;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadLayout;
	private CommentAdapter adapter;
	private User user;
	/**
	 * True from the start of loadData until the handler's onSuccess finishes or onFailure runs;
	 * onLoadMore checks it.
	 */
	private boolean mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		initView();
		user = MyApplication.getInstance().getCurrentUser();
		// loadData reads user.getToken(), so no request may be sent without a user; finish()
		// closes the screen instead.
		if(user == null){
			finish();
		}else{
			loadFirstPageData();
		}
	}
	public void initView(){
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);
		TextView loadNoDataHint = (TextView)findViewById(R.id.loadNoDataHint);
		loadNoDataHint.setText(getString(R.string.hint_no_data_my_comment));
		
		xlistview = (XListView)findViewById(R.id.xListView1);
		// Kept hidden until the first response arrives, so only the loading view shows at start.
		xlistview.setVisibility(View.GONE);
		adapter = new CommentAdapter(context);
		xlistview.setAdapter(adapter);
		
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new ItemClickListener());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping either the empty view or the failure view retries from page 1.
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		}
	}
	public void loadFirstPageData(){
		loadLayout.setVisibility(View.VISIBLE);
		// reset plus setCurrentPage(1) make the next response count as a first page, so the
		// handler clears the old rows.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}
	
	public void loadData(int page){
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		Map<String , Object> params = new HashMap<String , Object>();
		
		params.put("token", user.getToken());
		// Sent as a fixed value on every request from this screen.
		params.put("type", 1);
		params.put("limit", 20);
		params.put("page", page);
		
		HttpUtil.post(context, ActionURL.MY_COMMENT, params, new CommentListHandler());
	}
	
	private class CommentListHandler extends HttpResponseHandler{
		class CommentListType extends TypeToken<List<MyComment>>{}
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonRoot = new JSONObject(content);
			int status = jsonRoot.optInt("status");
			// A non-1 status is not treated as a network failure: updateFailureState(false) shows
			// the empty view, and only when no rows are loaded.
			if (status != 1) {
				updateFailureState(false);
				return;
			}
			loadFailLayout.setVisibility(View.GONE);
			loadLayout.setVisibility(View.GONE);
			JSONObject jsonData = jsonRoot.optJSONObject("data");
			JSONObject jsonPage = jsonData.getJSONObject("page");
			// pageTotal from the response is handed to the list to govern later paging.
			xlistview.setPageCount(jsonPage.getInt("pageTotal"));
			List<MyComment> commentList = JsonUtil.toBeanList(jsonData.getString("list"), new CommentListType());
			// On refresh or page 1 the old rows are dropped, so a page-1 result of 5 items
			// replaces a previous 20 instead of making 25.
			if(xlistview.isRefreshing() || xlistview.getCurrentPage() == 1){
				adapter.clear();
			}
			if(commentList != null && commentList.size() != 0){
				adapter.addAll(commentList);
			}
			// Decided after the merge, so the empty view shows only when no rows remain at all.
			loadNullLayout.setVisibility(adapter.getCount() == 0? View.VISIBLE:View.GONE);
			if(adapter == null){
				adapter = new CommentAdapter(context);
				xlistview.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			if(!xlistview.isShown()){xlistview.setVisibility(View.VISIBLE);}
			xlistview.update(true);
			mLoading = false;
		}
		/**
		 * If rows are already shown they are kept and both hints hidden; otherwise isFail true
		 * shows the failure view and false shows the empty view.
		 */
		private void updateFailureState(boolean isFail) {
			loadLayout.setVisibility(View.GONE);
			if(!adapter.isEmpty()){
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			}else{
				if(isFail){
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				}else{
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
	
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Adapter positions exclude list headers: with one header, position 1 maps to item 0
			// and a tap on the header gives -1, which the range check ignores.
			int pos = position - xlistview.getHeaderViewsCount();
			if (pos > -1 && pos < adapter.getCount()) {
				MyComment comment = adapter.getItem(pos);
				Intent intent;
				// Type 1 opens a news detail; any other type opens a post detail, both keyed by
				// the comment's getId().
				if(comment.getType() == 1){
					intent = new Intent(context,NewsDetailActivity.class);
					intent.putExtra("news_id", comment.getId());
				}else{
					intent = new Intent(context,PostsDetailActivity.class);
					intent.putExtra("post_id", comment.getId());
				}
				startActivity(intent);
			}
		}

	}
	@Override
	public void onRefresh() {
		// Reloads the list's current page without checking mLoading.
		loadData(xlistview.getCurrentPage());
	}
	@Override
	public void onLoadMore() {
		// Skips load-more while a request is still in flight, so scrolling cannot stack duplicate
		// requests.
		if(!mLoading){
			loadData(xlistview.getCurrentPage());
		}
	}
}
