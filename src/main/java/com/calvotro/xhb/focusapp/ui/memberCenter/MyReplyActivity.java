/*
 * Shows the signed-in user's answers in a paged pull-to-refresh list, 20 per page. onCreate closes
 * the screen when nobody is signed in; otherwise it loads page 1. CommentListHandler merges each
 * page into MyReplyAdapter, and on success RefreshRunnable shows the list 300 ms later. mLoading
 * stays true until that runnable or a failure path clears it, which blocks onLoadMore in the
 * meantime. Unlike the question list, no request handle is kept, so an earlier request is not
 * cancelled.
 */
package com.calvotro.xhb.focusapp.ui.memberCenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.MyQuestion;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 我的回答页面
 */
public class MyReplyActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Read once in onCreate; loadData takes its token from here, so loadData must not run before
	 * onCreate sets it.
	 */
	private User user;

	// 加载相关控件
	private View loadLayout;
	private View loadFailLayout;
	private View loadNullLayout;

	private XListView xlistview;
	private MyReplyAdapter adapter;

	private boolean mLoading;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		// Views are built before the user check, so they exist even when the screen finishes at
		// once.
		initView();
		user = MyApplication.getInstance().getCurrentUser();
		if (user == null) {
			// Without a signed-in user the screen closes without loading.
			finish();
		} else {
			loadFirstPageData();
		}
	}


	public void initView() {
		((TextView) findViewById(R.id.titleTxt)).setText("我的回答");
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);

		loadLayout = findViewById(R.id.view_loading);
		((TextView) findViewById(R.id.loadNoDataHint)).setText(getString(R.string.hint_no_data_my_answer));

		xlistview = (XListView)findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new MyReplyAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the list to page 1 before loading, so the handler replaces old rows instead of
	 * appending.
	 */
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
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
		params.put("token", user.getToken());
		params.put("limit", 20);
		params.put("page", page);
		// The returned handle is dropped, so overlapping requests can each update the list.
		HttpUtil.post(context, ActionURL.MY_REPLY,
				params, new CommentListHandler());
	}
	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}
	@Override
	public void onLoadMore() {
		// Ignored while mLoading is true, which covers the 300 ms delay after a success as well as
		// the request itself.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}

	}


	private class CommentListHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String result) throws Exception {
			JSONObject json = new JSONObject(result);
			// A status other than 1 shows the empty view when no rows exist, and clears mLoading
			// at once.
			if (json.optInt("status") != 1) {
				updateFailureState(false);
				mLoading = false;
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);

				JSONObject data = json.optJSONObject("data");
				int pageTotal = data.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageTotal);
				String jsonArray = data.getString("list");
				List<MyQuestion> commentList = JsonUtil.toBeanList(jsonArray, new CommentListType());
				// A refresh or page 1 replaces the rows; later pages append.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if(commentList != null && commentList.size() != 0){
					adapter.addAll(commentList);
				}
				// The empty view shows when the merged adapter has no rows.
				loadNullLayout.setVisibility(adapter.getCount() == 0? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new MyReplyAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Showing the list, reporting success and clearing mLoading run 300 ms later on
				// the current thread's looper.
				new Handler().postDelayed(new RefreshRunnable(), 300);
			}
		}

		/**
		 * Keeps existing rows on failure; with none, isNetErr chooses the failure view (true) or
		 * the empty view (false).
		 */
		private void updateFailureState(boolean isNetErr){
			loadLayout.setVisibility(View.GONE);
			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				if (isNetErr) {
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

		/**
		 * Captures List<MyQuestion> so Gson can rebuild the element type.
		 */
		class CommentListType extends TypeToken<List<MyQuestion>>{

		}

		class RefreshRunnable implements Runnable{
			@Override
			public void run() {
				// The list is made visible even when it has no rows; the empty view set earlier
				// shows the empty state.
				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);// 刷新控件
				mLoading = false;
			}
		}

	}

}
