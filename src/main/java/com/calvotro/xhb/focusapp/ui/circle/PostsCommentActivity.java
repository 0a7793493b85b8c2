/*
 * Shows a paged list of comments on one post, whose id comes from the launching intent, and lets
 * the user add a comment through a dialog. onCreate builds the views and calls loadFirstPageData,
 * which resets the list to page 1 and hides it behind a loading view. loadData then posts the page
 * request, and CommentListHandler fills the adapter and reveals the list after a short delay. The
 * mLoading flag is shared across these steps so that load-more requests are skipped while one is
 * running. A comment posted from the dialog goes to the top of the list without a reload, and
 * touches outside the input area close the soft keyboard.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.CommentSubDialog;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailCommentAdapter;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PostsCommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView xlistview;
	private NewsDetailCommentAdapter adapter;
	private String article_id;
	private View loadFailLayout, loadNullLayout, loadLayout;
	/**
	 * True from the start of loadData until the response has been handled; onLoadMore checks it.
	 */
	private boolean mLoading;
	/**
	 * The latest request, kept so the next loadData can cancel it before starting another.
	 */
	private HttpHandler<String> handler;
	private View inputLayout;
	/**
	 * ARTICLE_ID is the intent extra key for the post id that every comment request sends as
	 * article_id.
	 */
	public static final String ARTICLE_ID = "article_id",
			TAG_NAME = "tagName";
	private CommentSubDialog commentSubDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		commentSubDialog = new CommentSubDialog(this);
		commentSubDialog.setOnSubSuccessListener(new SubSuccessListener());
		// 获取传得的值
		article_id = getIntent().getStringExtra(ARTICLE_ID);
		// article_id must be read first because initView builds the adapter with it, and initView
		// must run before loading because loading uses the views it looks up.
		initView();
		loadFirstPageData();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is tested, so each gesture is checked once; the event is still passed
		// to super so the touched view receives it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = inputLayout;
			if (isShouldHideKeyboard(v, event)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v == null) {
			return false;
		}
		int[] l = { 0, 0 };
		v.getLocationInWindow(l);
		int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
		// Bounds are strict, so a touch exactly on an edge counts as outside. Example: inputLayout
		// at top 1700 with height 120 keeps the keyboard for a touch at y 1750 but hides it for y
		// 500.
		if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
			// 点击输入区域内的事件，忽略它。
			return false;
		} else {
			return true;
		}
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void initView() {
		inputLayout = findViewById(R.id.inputLayout);

		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);
		TextView tvNoData = (TextView) findViewById(R.id.loadNoDataHint);
		tvNoData.setText(getString(R.string.hint_no_data_my_comment));
		tvNoData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hint_no_data_sofa, 0, 0);

		xlistview = (XListView) findViewById(R.id.xListView1);
		// Stays hidden until the first page arrives; ListRefreshRunnable shows it.
		xlistview.setVisibility(View.GONE);
		adapter = new NewsDetailCommentAdapter(context, article_id, NewsDetailCommentAdapter.TYPE_POSTS);
		xlistview.setDivider(getResources().getDrawable(R.drawable.line));
		xlistview.setDividerHeight((int) getResources().getDimension(R.dimen.line));
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		case R.id.comment:
			commentSubDialog.show(null, article_id, CommentSubDialog.TYPE_POSTS);
			break;
		}
	}

	/**
	 * 加载首页数据
	 */
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
		// Resetting to page 1 makes the handler clear old rows instead of appending to them.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	/**
	 * 加载数据
	 * 
	 * @param page 页码
	 */
	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		// 设置请求的数据参数
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("limit", 20);
		m.put("page", page);
		m.put("type", 2);
		m.put("article_id", article_id);
		// Cancels the previous request before a new one starts.
		if (handler != null)
			handler.cancel(true);
		User user = MyApplication.getInstance().getCurrentUser();
		// The token is only sent for a logged-in user; without it the list still loads.
		if (user != null) {
			m.put("token", user.getToken());
		}
		handler = HttpUtil.post(context, ActionURL.COMMENT_LIST, m, new CommentListHandler());
	}

	/**
	 * 处理评论列表的类
	 */
	private class CommentListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String s) throws Exception {
			JSONObject json = new JSONObject(s);
			int status = json.optInt("status");
			// 判断该返回码是什么，如果是成功则填装数据
			if (status == 1) {
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				JSONObject data = json.optJSONObject("data");
				// 设置page
				JSONObject page = data.getJSONObject("page");
				xlistview.setPageCount(page.getInt("pageTotal"));
				String dataList = data.getString("list");
				// 转换json为评论列表
				List<Comment> list = JsonUtil.toBeanList(dataList, new CommentListType());
				// Refreshing or loading page 1 replaces the rows; any later page is appended.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					// 加入列表中
					adapter.addAll(list);
				}
				// Decided from the merged adapter, so an empty later page keeps the existing rows
				// on screen.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				// 如果适配器为null，重新创建
				if (adapter == null) {
					adapter = new NewsDetailCommentAdapter(context, article_id, NewsDetailCommentAdapter.TYPE_POSTS);
					xlistview.setAdapter(adapter);
				} else {
					// 显示，并更新适配器
					adapter.notifyDataSetChanged();
				}
				// mLoading stays true until this runnable runs 300 ms later, so load-more is still
				// blocked during the delay.
				new Handler().postDelayed(new ListRefreshRunnable(), 300);
			} else {
				updateFailureState(false);
				mLoading = false;
			}
		}

		class ListRefreshRunnable implements Runnable {
			@Override
			public void run() {
				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				mLoading = false;
			}
		}

		class CommentListType extends TypeToken<List<Comment>> {
		}

		private void updateFailureState(boolean showFailure) {
			loadLayout.setVisibility(View.GONE);
			// Rows that are already loaded stay visible and both hints stay hidden, whatever
			// showFailure is.
			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				if (showFailure) {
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
		public void onFailure(Throwable e) {
			// A network failure shows the retry view only when no rows are loaded; tapping that
			// view calls loadFirstPageData.
			updateFailureState(true);
			mLoading = false;
		}
	}

	@Override
	public void onRefresh() {
		// Does not check mLoading; loadData cancels any pending request instead.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Ignored while a load runs, so repeated scroll-to-end events send one request.
		if (!mLoading)
			loadData(xlistview.getCurrentPage());
	}

	class SubSuccessListener implements CommentSubDialog.OnSubSuccessListener {

		@Override
		public void success(Comment comment) {
			// Index 0 puts the new comment first, and the list now has a row, so the empty hint is
			// hidden.
			adapter.insert(comment, 0);
			loadNullLayout.setVisibility(View.GONE);
		}
	}
}
