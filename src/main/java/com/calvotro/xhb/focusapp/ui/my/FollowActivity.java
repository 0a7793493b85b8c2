/*
 * Shows a paged list of either the people the current user follows or the user's followers, chosen
 * by the TYPE intent extra, and opens a person's profile when a row is tapped. onCreate reads the
 * type and login token, builds the views in initView, then asks for page 1 through
 * loadFirstPageData. loadData posts token, type, page and limit, and CommentListHandler merges the
 * reply into FollowAdapter. The loading, load-fail and empty layouts and the list itself are
 * swapped as a request starts, succeeds or fails. The mLoading flag keeps onLoadMore from sending
 * a second request while it is set.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Follow;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.RecommendedActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.LoadNullLayout;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FollowActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	
	/**
	 * Intent extra key whose value should be MY_FOLLOW or MY_FAN; the value is also sent to the
	 * server unchanged as the "type" parameter.
	 */
	public static final String TYPE="type";
	
	/** 1-关注的人; 2-粉丝 */
	private int type;
	
	public static final int MY_FOLLOW=1;
	public static final int MY_FAN=2;
	
	private FollowAdapter adapter;
	private XListView xlistview;
	/**
	 * Set in loadData; cleared 300 ms after a successful page is shown, or when the network
	 * request fails.
	 */
	private boolean mLoading;
	private View loadFailLayout;
	private View loadingLayout;
	private LoadNullLayout loadNullLayout;
	
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		setStateBarColor(getResources().getColor(R.color.style_base));
		
		// A missing extra falls back to MY_FOLLOW; any value other than MY_FOLLOW gets the
		// follower title and empty text, because every check compares against MY_FOLLOW only.
		type=getIntent().getIntExtra(TYPE, MY_FOLLOW);
		((TextView)findViewById(R.id.titleTxt)).setText(type==MY_FOLLOW?"关注":"粉丝");
		
		// Read once and reused for every page request.
		token=MyApplication.getInstance().getCurrentUser().getToken();
		
		initView();
		loadFirstPageData();
	}
	
	public void initView(){
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
		// Only the follow list's empty view gets a button, and that button leads to
		// RecommendedActivity.
		if (type==MY_FOLLOW) {
			loadNullLayout.setData("还没有关注的人",
					"快去关注你感兴趣的人吧，\n可以向他们咨询他们擅长领域内的问题！",
					"去关注", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(context, RecommendedActivity.class));
						}
					});
		}else {
			loadNullLayout.setData("还没有人关注你",
					null,
					null, null);
		}
		
		// Tapping the failure view reloads page 1 through onClick.
		loadFailLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);

		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new FollowAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions count the list's header rows, so they are subtracted, and the range
				// check drops taps outside the data; e.g. with one header, position 1 maps to item
				// 0.
				int pos = position - xlistview.getHeaderViewsCount();
				if (pos > -1 && pos < adapter.getCount()) {
					Follow follow = adapter.getItem(pos);
					Intent intent=new Intent(context, OtherUserInfoActivity.class);
					// Passes the tapped person's yid to the profile screen under "userId".
					intent.putExtra("userId", follow.getYid());
					startActivity(intent);
				}
				Log.i("mytag", "videoView onitem" + pos);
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
	
	public void contentShare(View v){
		
	}

	/**
	 * Restarts paging at page 1 and hides the list, so only the loading layout shows until the
	 * reply arrives.
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);// 请求数据时多页不显示

		loadData(xlistview.getCurrentPage());
	}
	
	public void loadData(int page) {
		this.mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("token", token);
		params.put("type", type);
		params.put("page", page);
		// Fixes the page size at 20 rows.
		params.put("limit", 20);// 分页数据
		
		String url=ActionURL.USER_FOLLOW;
		HttpUtil.post(context, url, params, new CommentListHandler());
	}
	
	private class CommentListHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json=new JSONObject(content);
			int code=json.optInt("status");
			// A missing or non-1 status (optInt gives 0 when absent) is treated as "no data"
			// rather than as an error: the empty layout shows only if no rows are loaded yet.
			if (code!=1) {
				updateFailureState(false);
				return;
			}
			
			loadFailLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			JSONObject data=json.optJSONObject("data");
			
			// The strict getters throw JSONException when page, pageTotal or list is missing;
			// onSuccess passes that on to HttpResponseHandler.
			JSONObject pageJson=data.getJSONObject("page");
			int pageCount=pageJson.getInt("pageTotal");
			xlistview.setPageCount(pageCount);
			
			String listStr=data.getString("list");
			List<Follow> list=JsonUtil.toBeanList(listStr, new TypeToken<List<Follow>>() {});
			
			// Page 1 or a refresh replaces the old rows; any later page is appended to them.
			if (xlistview.isRefreshing() || xlistview.getCurrentPage()==1) {
				adapter.clear();
			}
			if (list!=null && list.size()!=0) {
				adapter.addAll(list);
			}
			// The empty layout depends on the merged row count, e.g. page 1 returning [] shows it.
			loadNullLayout.setVisibility(adapter.getCount()==0?View.VISIBLE:View.GONE);
			
			if (adapter == null) {
				adapter = new FollowAdapter(context);
				xlistview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			
			// The list is shown and update(true) is called 300 ms later. mLoading stays true until
			// then, so a load-more fired during the delay is ignored.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!xlistview.isShown()) {
						xlistview.setVisibility(View.VISIBLE);
					}
					xlistview.update(true);
					mLoading=false;
				}
			}, 300);
		}
		/**
		 * showError is true for a network failure, which shows the retry view, and false for a
		 * non-1 status, which shows the empty view. Either view appears only when the adapter
		 * holds no rows; otherwise the existing rows stay visible.
		 */
		private void updateFailureState(boolean showError){
			loadingLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				if (showError) {
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				}else {
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			}else {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			}
			xlistview.update(false);
		}
		@Override
		public void onFailure(Throwable arg0) {
			updateFailureState(true);
			mLoading = false;
		}
		
	}


	@Override
	public void onRefresh() {
		// Reloads whatever page the list reports as current, without checking mLoading.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			// Asks for the page the list currently reports.
			loadData(xlistview.getCurrentPage());
		}
	}
}
