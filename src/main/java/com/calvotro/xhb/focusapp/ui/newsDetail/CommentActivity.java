/*
 * Shows the paged comment list of one article and lets the user post a new comment through
 * CommentSubDialog. onCreate reads the article id and source from the intent, builds the views and
 * requests page 1. CommentListHandler fills the adapter and switches the loading, failure and
 * empty layouts. A touch-down outside the input area hides the soft keyboard. Each new list
 * request cancels the one before it.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * ARTICLE_ID and ARTICLE_FROM are the intent extra keys read in onCreate.
	 */
	public static final String ARTICLE_ID = "article_id";
	public static final String ARTICLE_FROM = "article_from";
	public static final String TAG_NAME = "tagName";

	private View loadLayout, loadFailLayout, loadNullLayout;
	private XListView xlistview;
	private NewsDetailCommentAdapter adapter;
	private boolean mLoading;

	/**
	 * The request in flight, kept so loadData can cancel it before starting another.
	 */
	private HttpHandler<String> handler;
	private String articleFrom;
	private String articleId;

	private CommentSubDialog commentSubDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		commentSubDialog = new CommentSubDialog(this);
		// A posted comment is put at the top of the list at once without reloading, and the empty
		// view is hidden because the list now has a row.
		commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
			
			@Override
			public void success(Comment comment) {
				adapter.insert(comment, 0);
				loadNullLayout.setVisibility(View.GONE);
			}
		});

		articleId = getIntent().getStringExtra(ARTICLE_ID);
		articleFrom = getIntent().getStringExtra(ARTICLE_FROM);

		initView();
		loadFirstPageData();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is checked, so a gesture that starts inside the input area keeps the
		// keyboard open; the event is always passed on afterwards.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = inputLayout;
			if (isShouldHideKeyboard(v, event)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Compares the touch point with the view's rectangle in window coordinates. Bounds are strict,
	 * so a touch exactly on an edge counts as outside. For example, with the view at top 1500 and
	 * height 120, y 1550 is inside and keeps the keyboard, while y 1400 hides it. A null view
	 * returns false, which covers touches before initView sets inputLayout.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v == null) {
			return false;
		}
		int[] l = { 0, 0 };
		v.getLocationInWindow(l);
		int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
				+ v.getWidth();
		if (event.getX() > left && event.getX() < right && event.getY() > top
				&& event.getY() < bottom) {
			return false;
		} else {
			return true;
		}
	}

	private void hideKeyboard(IBinder token) {
		// A null token means the view has no window, so there is nothing to hide.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private View inputLayout;

	public void initView() {
		inputLayout = findViewById(R.id.inputLayout);

		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);

		loadLayout = findViewById(R.id.view_loading);

		// Replaces the shared empty view's text and top icon with comment-specific ones.
		TextView loadNoDataHint = (TextView) findViewById(R.id.loadNoDataHint);
		loadNoDataHint.setText(getString(R.string.hint_no_data_my_comment));
		loadNoDataHint.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hint_no_data_sofa,
				0, 0);

		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);

		adapter = new NewsDetailCommentAdapter(context, articleId, NewsDetailCommentAdapter.TYPE_ARTICLE);
		xlistview.setDivider(this.getResources().getDrawable(R.drawable.line));
		xlistview.setDividerHeight((int) this.getResources().getDimension(R.dimen.line));
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);

		findViewById(R.id.comment).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment:
			commentSubDialog.show(null, articleId, CommentSubDialog.TYPE_ARTICLE, articleFrom);
			break;

		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the loading view, resets the list to page 1 and hides it until the handler reveals it.
	 */
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);

		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);

		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int currentPage) {
		mLoading = true;

		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		// Each request asks for 20 comments of the given page for this article.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", 20);
		params.put("page", currentPage);
		params.put("article_id", articleId);
		// Cancelling the previous request keeps a slower earlier response from landing after a
		// newer one.
		if (handler != null) {
			handler.cancel(true);
		}

		handler = HttpUtil.post(context,
				ActionURL.COMMENT_LIST, params,
				new CommentListHandler());
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (mLoading) {
			return;
		}
		loadData(xlistview.getCurrentPage());
	}

	private class CommentListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String jsonStr) throws Exception {
			JSONObject json = new JSONObject(jsonStr);
			final int status = json.optInt("status");
			// A status other than 1 is passed on as a failure without an exception.
			if (status != 1) {
				updateFailureState(false);
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				final JSONObject jsonData = json.optJSONObject("data");
				final JSONObject pageObject = jsonData.getJSONObject("page");
				final int pageTotal = pageObject.getInt("pageTotal");
				xlistview.setPageCount(pageTotal);

				final List<Comment> list = JsonUtil.toBeanList(
						jsonData.getString("list"),
						new TypeToken<List<Comment>>() {
						});
				// A refresh or a page-1 load replaces the adapter contents; later pages are
				// appended.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}

				// The empty view reflects the merged total, so an empty later page keeps earlier
				// comments on screen.
				loadNullLayout
						.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
								: View.GONE);

				if (adapter == null) {
					adapter = new NewsDetailCommentAdapter(context, articleId, NewsDetailCommentAdapter.TYPE_ARTICLE);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				mLoading = false;
			}
		}

		/**
		 * With rows already shown both overlays stay hidden. Otherwise a network failure (true)
		 * shows the retry layout and a bad status shows the empty layout.
		 */
		private void updateFailureState(boolean isException) {
			loadLayout.setVisibility(View.GONE);

			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				if (isException) {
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

	}

}
