/*
 * Shows a paged list of the user's message conversations below a header row, and opens
 * ChatActivity for a tapped conversation. onCreate reads the token, builds the views and asks for
 * page 1. loadData posts token, page and limit, and CommentListHandler merges the reply into
 * MessageAdapter. Unlike the follow list, a successful reply shows the list at once and clears
 * mLoading at once. The empty layout appears only for a non-1 status, so a successful empty page
 * shows just the header.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Message;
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

/**
 * 消息列表
 *
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	private String token;
	
	private MessageAdapter adapter;
	private XListView xlistview;
	
	private boolean mLoading;
	private View loadFailLayout;
	private View loadingLayout;
	private LoadNullLayout loadNullLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		setStateBarColor(getResources().getColor(R.color.style_base));
		
		token=MyApplication.getInstance().getCurrentUser().getToken();
		initView();
		loadFirstPageData();
	}
	
	public void initView(){
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
		
		loadFailLayout.setOnClickListener(this);
		// Both the failure view and the empty view reload page 1 when tapped.
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);

		xlistview = (XListView) findViewById(R.id.xListView1);
		// This header is counted by getHeaderViewsCount, which the item-click handler subtracts.
		xlistview.addHeaderView(LayoutInflater.from(context).inflate(R.layout.message_header, null));
		// Tapping the comment entry opens CommentActivity through onClick.
		findViewById(R.id.commentLayout).setOnClickListener(this);
		
		xlistview.setVisibility(View.GONE);
		adapter = new MessageAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Tapping the header gives pos -1 when it is the only header, and the range check
				// ignores that tap; e.g. position 2 maps to item 1.
				int pos = position - xlistview.getHeaderViewsCount();
				if (pos > -1 && pos < adapter.getCount()) {
					Message msg = adapter.getItem(pos);
					
					Intent intent=new Intent(context, ChatActivity.class);
					// The whole Message goes into the intent, so Message must be Serializable or
					// Parcelable for this putExtra overload.
					intent.putExtra("message", msg);
					startActivity(intent);
					
					// The unread count is cleared only locally, which hides the badge in
					// MessageAdapter; the next reload shows whatever count the server returns.
					msg.setCount(0);// 设置未读消息为0
					adapter.notifyDataSetChanged();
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
		case R.id.commentLayout:// 评论
			startActivity(new Intent(context, CommentActivity.class));
			break;
		}
	}

	/**
	 * Restarts paging at page 1 and keeps the list hidden behind the loading layout until the
	 * reply arrives.
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}
	
	public void loadData(int page) {
		this.mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("token", token);
		params.put("page", page);
		// Fixes the page size at 20 rows.
		params.put("limit", 20);// 分页数据
		
		String url=ActionURL.MESSAGE_USER;
		HttpUtil.post(context, url, params, new CommentListHandler());
	}
	
	private class CommentListHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json=new JSONObject(content);
			int code=json.optInt("status");
			// A missing or non-1 status shows the empty view if no rows are loaded yet, rather
			// than the retry view.
			if (code!=1) {
				updateFailureState(false);
				return;
			}
			
			loadFailLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			JSONObject data=json.optJSONObject("data");
			
			// The strict getters throw when page, pageTotal or list is missing; onSuccess passes
			// that on to HttpResponseHandler.
			JSONObject pageJson=data.getJSONObject("page");
			int pageCount=pageJson.getInt("pageTotal");
			xlistview.setPageCount(pageCount);
			
			String listStr=data.getString("list");
			List<Message> list=JsonUtil.toBeanList(listStr, new TypeToken<List<Message>>() {});
			
			// Page 1 or a refresh replaces the rows; any other page is appended.
			if (xlistview.isRefreshing() || xlistview.getCurrentPage()==1) {
				adapter.clear();
			}
			if (list!=null && list.size()!=0) {
				adapter.addAll(list);
			}
			adapter.notifyDataSetChanged();
			
			// Shown immediately with no delay; mLoading is cleared right after update(true).
			if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
			}
			xlistview.update(true);
			mLoading=false;
		}
		/**
		 * Network failures (showError true) show the retry view and a bad status shows the empty
		 * view, but only while the adapter is empty; otherwise the loaded rows remain.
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
		// Reloads the current page without checking mLoading.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Skipped while a request is pending; otherwise asks for the page the list currently
		// reports.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

}
