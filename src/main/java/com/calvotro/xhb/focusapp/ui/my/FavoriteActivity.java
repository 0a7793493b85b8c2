/*
 * Shows the signed-in user's saved items, fetched 20 per request from ActionURL.MY_COLLECTION into
 * an XListView backed by FavoriteAdapter. onCreate caches the token, sets the title, builds the
 * views and loads page 1. loadData posts the request, and CommentListHandler replaces or extends
 * the rows and picks the loading, failure or empty view. After a successful response the list
 * appears 300 ms later through ShowListRunnable, which also clears mLoading, so load-more stays
 * blocked until then. loadNullLayout is public because FavoriteAdapter toggles it after a delete.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.MyColllect;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.circle.PostsDetailActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.LoadNullLayout;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的收藏
 */

public class FavoriteActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Read once in onCreate and sent with every page request.
	 */
	private String token;
	private XListView xlistview;
	private View loadFailLayout;
	/**
	 * Public so FavoriteAdapter can show it once the last row is removed.
	 */
	public LoadNullLayout loadNullLayout;
	private View loadingLayout;
	private FavoriteAdapter adapter;
	private boolean mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post);
		setStateBarColor(getResources().getColor(R.color.style_base));
		// Expects a current user to exist when this screen opens.
		token = MyApplication.getInstance().getCurrentUser().getToken();
		TextView titleTxt = (TextView)findViewById(R.id.titleTxt);
		titleTxt.setText("我的收藏");
		initView();
		loadFirstPageData();
	}

	public void initView(){
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout)findViewById(R.id.view_load_null);
		loadNullLayout.setData("你还没有收藏任何文章、帖子或活动！", null, null, null);
		loadFailLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		xlistview = (XListView)findViewById(R.id.xListView1);
		// Ten density-independent pixels, e.g. 30 px on a screen with density 3.0.
		int dividerHeight = (int)(10* getResources().getDisplayMetrics().density);
		xlistview.setDivider(new ColorDrawable(0xFFF3F4F9));
		xlistview.setDividerHeight(dividerHeight);
		// Hidden until ShowListRunnable reveals it after the first successful load.
		xlistview.setVisibility(View.GONE);
		adapter = new FavoriteAdapter(context);
		xlistview.setAdapter(adapter);
		
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new ItemClickListener());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		}
	}
	/**
	 * Resets the list to page 1 so the handler treats the next response as a fresh first page and
	 * clears the old rows.
	 */
	public void loadFirstPageData(){
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}
	
	public void loadData(int page){
		// Stays true past onSuccess until ShowListRunnable runs, which covers the 300 ms delay.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		Map<String , Object> params = new HashMap<String , Object>();
		params.put("token", token);
		params.put("page", page);
		params.put("limit", 20);
		HttpUtil.post(context, ActionURL.MY_COLLECTION, params, new CommentListHandler());
	}
	
	private class CommentListHandler extends HttpResponseHandler{
		class FavoriteListType extends TypeToken<List<MyColllect>>{}
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonRoot = new JSONObject(content);
			int status = jsonRoot.optInt("status");
			// A non-1 status shows the empty view, and only when no rows are loaded, rather than
			// the failure view.
			if (status != 1) {
				updateFailureState(false);
				return;
			}
			loadFailLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			JSONObject jsonData = jsonRoot.optJSONObject("data");
			JSONObject jsonPage = jsonData.getJSONObject("page");
			xlistview.setPageCount(jsonPage.getInt("pageTotal"));
			List<MyColllect> favoriteList = JsonUtil.toBeanList(jsonData.getString("list"), new FavoriteListType());
			// Refresh or page 1 replaces the rows; later pages are appended.
			if(xlistview.isRefreshing() || xlistview.getCurrentPage() == 1){
				adapter.clear();
			}
			if(favoriteList != null && favoriteList.size() != 0){
				adapter.addAll(favoriteList);
			}
			// Decided after the merge, so the empty hint reflects every row currently held, not
			// just this page.
			loadNullLayout.setVisibility(adapter.getCount() == 0? View.VISIBLE:View.GONE);
			if(adapter == null){
				adapter = new FavoriteAdapter(context);
				xlistview.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			// The list is revealed and marked updated only after a 300 ms delay, posted to a
			// Handler on the calling thread's looper.
			new Handler().postDelayed(new ShowListRunnable(), 300);
		}
		/**
		 * Rows already shown are kept with both hints hidden; with no rows, isFail picks the
		 * failure view (true) or the empty view (false).
		 */
		private void updateFailureState(boolean isFail) {
			loadingLayout.setVisibility(View.GONE);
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
		/**
		 * Finishes a successful load: shows the list, reports success to it and releases the
		 * mLoading guard.
		 */
		class ShowListRunnable implements Runnable{
			@Override
			public void run() {
				if(!xlistview.isShown()){xlistview.setVisibility(View.VISIBLE);}
				xlistview.update(true);
				mLoading = false;
			}
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Header rows shift positions: with one header, position 1 is item 0 and the header
			// itself gives -1, which is ignored.
			int pos = position - xlistview.getHeaderViewsCount();
			if (pos > -1 && pos < adapter.getCount()) {
				MyColllect favorite = adapter.getItem(pos);
				Intent intent;
				// Type 1 opens a news detail; any other type opens a post detail, both keyed by
				// getAid().
				if(favorite.getType() == 1){
					intent = new Intent(context,NewsDetailActivity.class);
					intent.putExtra("news_id", favorite.getAid());
				}else{
					intent = new Intent(context,PostsDetailActivity.class);
					intent.putExtra("post_id", favorite.getAid());
				}
				startActivity(intent);
			}
		}

	}
	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}
	@Override
	public void onLoadMore() {
		// Blocks load-more until the previous request and its delayed display have finished.
		if(!mLoading){
			loadData(xlistview.getCurrentPage());
		}
	}
	public void contentShare(View v){
		
	}
}
