/*
 * Shows a paged list of replies for the signed-in user. If no user is signed in, the screen
 * closes; otherwise loadFirstPageData resets the list to page 1 and hides it behind the loading
 * view. loadData posts the token, a limit of 20 and the page number, and CommentListHandler parses
 * the reply, sets the page count, then replaces or appends the adapter's rows. ShowListRunnable
 * shows the list 300 ms later. The mLoading flag, set in loadData and cleared by ShowListRunnable
 * or onFailure, stops onLoadMore from starting overlapping requests.
 */
package com.calvotro.xhb.focusapp.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.ReplyMe;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的消息
 *
 */
@SuppressWarnings("unchecked")
public class MyMessageActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView xlistview;
	private MyMessageAdapter adapter;
	private View loadLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	private User user;
	/**
	 * Set to true when a request starts; cleared by ShowListRunnable after a success or by
	 * onFailure.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		initView();
		// initView runs before the user check, so the views exist even on the path that finishes
		// at once.
		user = MyApplication.getInstance().getCurrentUser();
		// finish does not stop onCreate, so the else branch is what keeps loadData from reading a
		// null user.
		if(user == null){
			finish();
		}
		else{
			loadFirstPageData();
		}
	}
	
	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);
		((TextView) findViewById(R.id.loadNoDataHint)).setText(getString(R.string.hint_no_data_my_message));
		
		xlistview = (XListView) findViewById(R.id.xListView1);
		// The list stays hidden until a successful load; ShowListRunnable makes it visible.
		xlistview.setVisibility(View.GONE);
		adapter = new MyMessageAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new ItemClickListener());
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.view_load_fail:
		// Tapping either the failure overlay or the empty overlay retries from page 1.
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载第一页数据
	 */
	public void loadFirstPageData(){
		loadLayout.setVisibility(View.VISIBLE);
		// The page is set to 1 before loadData, because loadData is passed
		// xlistview.getCurrentPage().
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
		
	}
	
	/***
	 * 加载页数数据
	 * @param page	当前要加载的页数
	 */
	public void loadData(int page){
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", user.getToken());
		map.put("limit", 20);
		map.put("page", page);
		HttpUtil.post(context, ActionURL.REPLY_ME, map, new CommentListHandler());
	}

	@Override
	public void onRefresh() {
		// Refresh reloads whichever page XListView reports and does not check mLoading.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Skipped while a request is in flight, so two pages are not fetched at once.
		if(!mLoading)
			loadData(xlistview.getCurrentPage());
	}

	/**
	 * 加载评论列表的响应处理
	 *
	 */
	private class CommentListHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String data) throws Exception {
			JSONObject jsonObject = new JSONObject(data);
			
			int status = jsonObject.optInt("status");
			// A non-1 status calls updateFailureState(false), so an empty list shows the "no data"
			// overlay rather than the failure overlay.
			if(status != 1){	//加载失败显示提示
				updateFailureState(false);
				return;
			}
			else{
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				
				JSONObject dataJSONObject = jsonObject.optJSONObject("data");
				// getJSONObject and getInt throw a JSONException when page or pageTotal is
				// missing, and onSuccess lets it escape.
				int pageTotal = dataJSONObject.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageTotal);
				
				String answerListJson = dataJSONObject.getString("answerList");
				List<ReplyMe> list = JsonUtil.toBeanList(answerListJson, new ReplyMeListType());
				//重置数据
				if(xlistview.isRefreshing() || xlistview.getCurrentPage()==1){
					adapter.clear();
				}
				if(list!=null && list.size()!=0){
					adapter.addAll(list);
				}
				// The empty overlay is shown only when the adapter holds zero rows after the
				// merge.
				loadNullLayout.setVisibility(adapter.getCount()!=0?View.GONE:View.VISIBLE);
				
				if(adapter == null){
					adapter = new MyMessageAdapter(context);
					xlistview.setAdapter(adapter);
				}
				else{
					adapter.notifyDataSetChanged();
				}
				//延时显示列表
				new Handler().postDelayed(new ShowListRunnable(), 300);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}
		
		
		class ReplyMeListType extends TypeToken<List<ReplyMe>>{}
		/**
		 * 显示列表
		 *
		 */
		class ShowListRunnable implements Runnable{
			@Override
			public void run() {
				if(!xlistview.isShown()){
					xlistview.setVisibility(View.VISIBLE);
				}
				// update(true) runs whether or not the list had to be made visible.
				xlistview.update(true);
				mLoading = false;
			}
		}
	}
	
	/**
	 * 设置加载失败时提示
	 */
	private void updateFailureState(boolean showError) {
		loadLayout.setVisibility(View.GONE);
		
		//当没有加载到数据时才设置加载失败，否则加载数据不完整或失败时，照常显示原来的数据
		if(!adapter.isEmpty()){
			loadFailLayout.setVisibility(View.GONE);
			loadNullLayout.setVisibility(View.GONE);
		}
		else if(showError){
			loadFailLayout.setVisibility(View.VISIBLE);
			loadNullLayout.setVisibility(View.GONE);
		}
		else{
			loadFailLayout.setVisibility(View.GONE);
			loadNullLayout.setVisibility(View.VISIBLE);
		}
		xlistview.update(false);
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position counts header rows, so the header count is subtracted. Example: with one
			// header, position 1 is index 0. Taps that land outside the data rows are ignored.
			int index = position - xlistview.getHeaderViewsCount();
			if(index<0 || index>=adapter.getCount())
				return;
			ReplyMe replyMe = adapter.getItem(index);
			Intent intent = new Intent(context, QuestionDetailActivity.class);
			// The extra "question" carries the reply's id.
			intent.putExtra("question", replyMe.getId() );
			startActivity(intent);
		}
		
	}
}
