/*
 * Shows the friends screen: a paged list of article sources under a header that holds a banner and
 * recent updates, all fetched from one endpoint. onCreate builds the views and loads page 1.
 * Load-more and the retry views then call loadData, and one response handler fills the header and
 * the list and updates the paging state kept by the list view. mLoading is shared between
 * onLoadMore and the handler, so no new load-more starts while a request is pending. Banner
 * playback is stopped in onStop and started again in onRestart.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.FriendRecentUpdate;
import com.calvotro.xhb.focusapp.model.HeadPic;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.AuthorArticleActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.BannerLayout;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FriendsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener
{
	private FriendsAdapter adapter;
	private XListView xlistview;

	private FriendHeaderView headerView;
	private View loadFailLayout;// 加载失败view
	private View loadNullLayout;// 没内容view
	private View loadingLayout;// 加载中view
	/**
	 * True from the moment a request is sent until its response or failure has been handled.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_friends);
		setStateBarColor(0xff598d81);
		initView();
		loadFirstPageData();
	}

	public void initView()
	{
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);

		xlistview = (XListView) findViewById(R.id.xListView1);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		initHeaderView();
		// The list stays hidden until the first successful response shows it.
		xlistview.setVisibility(View.GONE);

		adapter = new FriendsAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		// Pull-to-refresh is disabled, so paging runs through load-more.
		xlistview.setPullRefreshEnable(false);
		xlistview.setDivider(new ColorDrawable(0xffdcdcdc));
		xlistview.setDividerHeight(1);
		xlistview.setOnItemClickListener(new ItemClickListener());
	}

	private void initHeaderView()
	{
		headerView = new FriendHeaderView(context);
		xlistview.addHeaderView(headerView);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.view_load_fail :// 加载失败布局
			case R.id.view_load_null :// 没内容layout
				loadFirstPageData();
				break;
		}
	}

	public void loadFirstPageData()
	{
		loadingLayout.setVisibility(View.VISIBLE);
		// Resets the list's paging state to page 1; the handler then clears old items because the
		// current page is 1.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page)
	{
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> param = new HashMap<String, Object>();
		String url = ActionURL.OTHERARITCLE;
		param.put("type", 4);
		// The app version name is sent with each request; an empty string is sent if it cannot be
		// read.
		param.put("version", getVersion());
		param.put("page", page);
		param.put("limit", 20);
		HttpUtil.post(context, url, param, new CommentListHandler());
	}

	private String getVersion()
	{
		try
		{
			String pkName = this.getPackageName();
			String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Reached only when the package lookup throws.
		return "";
	}

	@Override
	public void onRefresh()
	{
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore()
	{
		// mLoading blocks a second load-more while a request is in flight; it is cleared once
		// the response is handled and on network failure.
		if (!mLoading)
		{
			loadData(xlistview.getCurrentPage());
		}
	}

	/**
	 * @desc 列表请求回调
	 */
	private class CommentListHandler extends HttpResponseHandler
	{
		@Override
		public void onSuccess(String result) throws Exception
		{
			JSONObject json = new JSONObject(result);
			int status = json.optInt("status");
			if (status == 1)
			{
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject data = json.optJSONObject("data");
				// getJSONObject and getInt throw if the page object or pageTotal is missing; the
				// value tells the list view how many pages exist.
				int pageCount = data.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageCount);
				// The header is refreshed from every successful response, not only from the first
				// page.
				setHeaderData(data);
				setRecentUpdate(data);
				// The TypeToken subclass keeps the List<OtherArticle> element type available for
				// parsing.
				List<OtherArticle> list = JsonUtil.toBeanList(data.getString("list"),
						new OtherArticleTypeToken());
				// Items are replaced on refresh or on page 1, and appended otherwise.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1)
				{
					adapter.clear();
				}
				if ((null != list) && (0 != list.size()))
				{
					adapter.addAll(list);
				}
				// The empty view appears only when the adapter holds no items after this response.
				loadNullLayout.setVisibility((adapter.getCount() == 0 ? View.VISIBLE : View.GONE));
				if (adapter == null)
				{
					adapter = new FriendsAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!xlistview.isShown())
				{
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
				// Cleared after the list update so the next load-more can start.
				mLoading = false;
			} else {
				updateFailureState(false);
				mLoading = false;
			}
		}

		private void setRecentUpdate(JSONObject data)
		{
			// optString gives an empty string when the key is absent, which skips parsing and
			// passes null, so the header keeps its current list.
			String recentUpdateStr = data.optString("recent_update");
			List<FriendRecentUpdate> recentUpdate = null;
			if (!TextUtils.isEmpty(recentUpdateStr))
			{
				recentUpdate = JSON.parseArray(recentUpdateStr, FriendRecentUpdate.class);
			}
			headerView.setRecentUpdate(recentUpdate);
		}

		private void setHeaderData(JSONObject data)
		{
			String ad = data.optString("ad");
			List<HeadPic> banner = null;
			if (!TextUtils.isEmpty(ad))
			{
				banner = JSON.parseArray(ad, HeadPic.class);
			}
			headerView.setBannerData(banner);
		}

		/**
		 * failed true shows the retry view and false shows the empty view, but only when the
		 * adapter is empty; with items already loaded, both overlays stay hidden and earlier pages
		 * remain.
		 */
		private void updateFailureState(boolean failed)
		{
			loadingLayout.setVisibility(View.GONE);
			if (!adapter.isEmpty())
			{
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else {// 列表为空时，显示加载失败或空页面
				if (failed)
				{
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
		public void onFailure(Throwable error)
		{
			updateFailureState(true);
			mLoading = false;
		}

		class OtherArticleTypeToken extends TypeToken<List<OtherArticle>>
		{
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Positions count header views first; e.g. with two headers, position 2 becomes
			// adapter item 0, and taps on a header give a negative value that is ignored.
			position -= xlistview.getHeaderViewsCount();
			if (position > -1)
			{
				Intent intent = new Intent(context, AuthorArticleActivity.class);
				intent.putExtra("type", "source");
				intent.putExtra("author article", adapter.getItem(position));
				startActivity(intent);
			}
		}
	}

	/**
	 * Runs on every touch, re-checking the swipe-back layout's pager list before the event is
	 * dispatched as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// ViewPager列表为空时刷新滑动返回布局的数据
		if (swipeBackLayout.getAlLViewPagers().size() == 0)
			swipeBackLayout.refreshData();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onRestart()
	{
		// onRestart only follows onStop, so this restarts the banner that onStop paused.
		super.onRestart();
		// Null when no non-empty banner data has arrived, because the header creates the banner
		// lazily.
		BannerLayout bannerLayout = headerView.getBannerLayout();
		if (null != bannerLayout)
		{
			bannerLayout.start();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		BannerLayout bannerLayout = headerView.getBannerLayout();
		if (null != bannerLayout)
		{
			bannerLayout.stop();
		}
	}
}
