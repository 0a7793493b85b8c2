/*
 * Shows a paged list of articles with loading, failure and empty states. The list is either the
 * current user's own articles, filtered by a status derived from the tab position, or another
 * user's articles given by id. onActivityCreated reads the arguments, builds the views and loads
 * page 1. loadData posts the query, and ArticleListHandler fills the shared MyArticleAdapter,
 * toggles the three state layouts and tells the XListView whether the request succeeded. On tab 1
 * of the user's own list, tapping a row opens MyArticleEditDialog, whose callback removes the
 * article from the list; otherwise a tap opens the news detail screen.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Article;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.memberCenter.ContributeActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.LoadNullLayout;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyArticleFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	public static final String POSITION = "positon";
	public static final String IS_MINE = "isMine";
	public static final String USER_ID = "userId";
	/**
	 * Sent as the filter when listing the user's own articles: tab 0 requests status 1, and any
	 * other tab requests 0.
	 */
	private int status;
	private LoadNullLayout loadNullLayout;
	private MyArticleAdapter adapter;
	private XListView xlistview;
	private View loadingLayout;
	private View loadFailLayout;
	private User user;
	private boolean mLoading;
	private Context context;
	private boolean isMine;
	private String userId;
	private MyArticleEditDialog articleEditDialog;

	/**
	 * Tab index from the POSITION argument; it also decides the status filter and whether a row
	 * tap opens the edit dialog.
	 */
	int fragmentPosition;
	private View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.loading_xlistview, null);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// getArguments must return a Bundle, because it is dereferenced here; IS_MINE defaults to
		// true, so a missing flag lists the current user's own articles.
		fragmentPosition = args.getInt(POSITION);
		isMine = args.getBoolean(IS_MINE, true);
		userId = args.getString(USER_ID);
		status = (fragmentPosition == 0 ? 1 : 0);
		user = MyApplication.getInstance().getCurrentUser();
		context = getActivity();
		// initView must run before loadFirstPageData, which uses the loadingLayout and xlistview
		// that initView assigns.
		initView();
		loadFirstPageData();
		if (isMine) {
			// The dialog is created only for the user's own list, and the row-click handler
			// reaches it only when isMine is true.
			articleEditDialog = new MyArticleEditDialog(context,
					new MyArticleEditDialog.Callback() {
						@Override
						public void onSuccess(Article article) {
							// ArrayAdapter.remove matches by equals; after a delete the handler
							// passes back the same object that came from this list.
							adapter.remove(article);
							adapter.notifyDataSetChanged();
							loadNullLayout
									.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
											: View.GONE);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	public void initView() {
		loadFailLayout = layout.findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) layout.findViewById(R.id.view_load_null);
		String tip2 = null;
		String btnTxt = null;
		if (isMine) {
			tip2 = "快跟我们投稿吧，\n把你身边的新鲜事告诉大家！";
			btnTxt = "去投稿";
		}
		loadNullLayout.setData("还没有发表过文章哦", tip2, btnTxt,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(context,
								ContributeActivity.class), 0);
					}
				});

		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);

		loadingLayout = layout.findViewById(R.id.view_loading);

		xlistview = (XListView) layout.findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new MyArticleAdapter(context);
		adapter.setFragmentPosition(fragmentPosition);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);

		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions count the XListView's header views, so they are shifted back: with
				// one header, row 1 becomes adapter item 0. The bounds check then drops taps on
				// headers and footers.
				position = position - xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					Article item = adapter.getItem(position);
					// Only tab 1 of the user's own list opens the dialog; since the position is
					// not 0, the dialog's edit button is shown.
					if (isMine && fragmentPosition == 1) {
						// 编辑文章
						articleEditDialog.setArticle(item);
						articleEditDialog.setFragmentPosition(fragmentPosition);
						articleEditDialog.show();
					} else {
						Intent intent = new Intent(context,
								NewsDetailActivity.class);
						intent.putExtra("news_id", item.getId());
						context.startActivity(intent);
					}
				}
			}
		});
	}

	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		// Resets paging to page 1 and keeps the list hidden behind the loading view until the
		// first response arrives.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		// Set here and cleared by ArticleListHandler; onLoadMore checks it to avoid overlapping
		// requests.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The own list authenticates with the token and the status filter, while another user's
		// list is queried by yid alone; the page size is fixed at 20.
		if (isMine) {
			param.put("status", status);
			param.put("token", user.getToken());
		} else {
			param.put("yid", userId);
		}

		param.put("page", page);
		param.put("limit", 20);
		HttpUtil.post(context, ActionURL.USER_ARTICLE,
				param, new ArticleListHandler());
	}

	private class ArticleListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jObject = new JSONObject(content);
			// Shadows the fragment's status field; here it is the response status, where 1 means
			// success.
			int status = jObject.optInt("status");
			if (status == 1) {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);

				JSONObject dataJSONObject = jObject.optJSONObject("data");
				xlistview.setPageCount(dataJSONObject.getJSONObject("page")
						.getInt("pageTotal"));

				List<Article> articleList = JsonUtil.toBeanList(dataJSONObject
						.getString("List"), new TypeToken<List<Article>>() {
				});

				// A refresh, or page 1, replaces the current rows; results for any later page are
				// appended to them.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (articleList != null && articleList.size() != 0) {
					adapter.addAll(articleList);
				}

				loadNullLayout
						.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
								: View.GONE);
				// 不用每次都new
				if (adapter == null) {
					adapter = new MyArticleAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				mLoading = false;
				return;
			}
			updateFailureState(false);
		}

		/**
		 * Picks the overlay when a load ends without new data: rows already shown hide both
		 * overlays, an empty list with isFail true shows the failure view, and otherwise the
		 * empty-list view is shown. It is called with false when the server answers with a status
		 * other than 1, and with true on a transport failure.
		 */
		private void updateFailureState(boolean isFail) {
			loadingLayout.setVisibility(View.GONE);
			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else if (isFail) {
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

	@Override
	public void onRefresh() {
		// Reloads the page the XListView currently reports; the handler clears the adapter when
		// isRefreshing is true or that page is 1.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is in flight, so the same page is not requested twice.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}

	}

	public void contentShare(View view) {
	}
}
