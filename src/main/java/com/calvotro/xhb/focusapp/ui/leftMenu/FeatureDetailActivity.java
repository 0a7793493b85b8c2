/*
 * Shows one feature topic: a collapsing header with the topic's image, name, article count and
 * description, above a paged article list fetched from the special-article-list endpoint. onCreate
 * reads the topic id from the intent, builds the views, then loads page 1. Load-more and the retry
 * views all go through loadData, and its response handler fills both the header and the list. The
 * fields page and isRefresh are set by whichever code starts a request and read by the handler
 * when the response returns. That handler also switches the loading, failure and empty overlays.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.AppBarStateChangeListener;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.ColumnDetail;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.AuthorAdapter;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.DensityUtils;
import com.calvotro.xhb.focusapp.util.StatusBarCompat;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 专题详情
 */
public class FeatureDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Intent extra key under which callers pass the topic id; onCreate reads it as a String.
	 */
	public static final String ID = "id";

	private ArrayList<News> datas = new ArrayList<News>();
	private AuthorAdapter adapter;
	private String id;

	private View loadFailLayout;// 加载失败view
	private View loadNullLayout;// 没内容view
	private View loadingLayout;// 加载中view

	/**
	 * Next page to request, starting at 1; the handler increments it only when a response brings
	 * at least one article, so an empty page is requested again on the next load-more.
	 */
	private int page = 1;
	/**
	 * Set by the loading listener before each request and read by the handler to decide whether to
	 * clear the list.
	 */
	private boolean isRefresh = false;

	private XRecyclerView recyclerView;

	/**
	 * Last parsed response; the collapsed-toolbar listener reads its name, so it stays null until
	 * the first successful load.
	 */
	private ColumnDetail featureDetail;
	private ImageView authorImage;
	private TextView titleTxt;
	private TextView articleCountTxt;
	private TextView descriptionTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_author);
		// May be null if the extra is absent; it is sent as the id parameter on every request.
		id = getIntent().getStringExtra(ID);
		// initView has to run first because loadFirstPageData shows loadingLayout and the handler
		// writes to the header and list views.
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

		initHeaderView();
		initToolBar();
		initRecyclerView();
	}

	private void initHeaderView()
	{
		StatusBarCompat.setTranslucentStatus(getWindow(), true);
		// The header is inflated into titleLayout and its ids are then looked up on the activity,
		// so this inflate must come before the findViewById calls below.
		LayoutInflater.from(context).inflate(R.layout.feature_detail_header,
				(FrameLayout) findViewById(R.id.titleLayout));
		authorImage = (ImageView) findViewById(R.id.authorImage);
		View imageLayout = findViewById(R.id.imageLayout);
		ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
		// Image area height follows screen width at a 0.65 ratio, e.g. a 1080 px wide screen gives
		// a 702 px tall area.
		params.height = (int) (0.65 * getResources().getDisplayMetrics().widthPixels);
		imageLayout.requestLayout();
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		articleCountTxt = (TextView) findViewById(R.id.articleCountTxt);
		descriptionTxt = (TextView) findViewById(R.id.descriptionTxt);
	}

	/**
	 * 初始化toolbar
	 */
	private void initToolBar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.left_menu_arrow);
		toolbar.setNavigationOnClickListener(new NavigationClickListener());
		// 设置右上角的填充菜单
		toolbar.setOnMenuItemClickListener(new MenuClickListener());
		final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER_HORIZONTAL);

		// A negative left margin of 20 dp shifts the title left, closer to the navigation icon.
		toolbar.setTitleMargin(DensityUtils.dp2Px(context, -20), 0, 0, 0);
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener()
		{
			// Cached collapsed title; it stays empty and is retried on each collapse until
			// featureDetail has loaded with a non-empty name, after which it is not re-read.
			String name = "";

			@Override
			public void onStateChanged(AppBarLayout appBarLayout, State state)
			{
				// The title shows only when fully collapsed; the expanded state and every
				// intermediate state clear it.
				if (state == State.EXPANDED)
				{
					collapsingToolbarLayout.setTitle("");
				} else if (state == State.COLLAPSED)
				{
					if (TextUtils.isEmpty(name))
					{
						if (null != featureDetail)
						{
							name = featureDetail.getName();
							name = TextUtils.isEmpty(name) ? "" : name;
						}
					}
					collapsingToolbarLayout.setTitle(name);
				} else
				{
					collapsingToolbarLayout.setTitle("");
				}
			}
		});
	}

	/**
	 * 初始化recyclerView
	 */
	private void initRecyclerView()
	{
		recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
		// Pull-to-refresh is disabled here; load-more at the end of the list drives paging.
		recyclerView.setPullRefreshEnabled(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
		recyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallSpinFadeLoader);
		recyclerView.setArrowImageView(R.drawable.arrow_down);
		recyclerView.setLoadingListener(new RefreshLoadListener());
		// The adapter wraps the same datas list that the handler mutates, so notifyDataSetChanged
		// is enough to show new items.
		adapter = new AuthorAdapter(context, true, datas);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 下拉、上拉加载
	 */
	class RefreshLoadListener implements XRecyclerView.LoadingListener
	{
		@Override
		public void onRefresh()
		{
			isRefresh = true;
			// Both callbacks send the current page value; they differ only in the isRefresh flag.
			loadData(page);
		}

		@Override
		public void onLoadMore()
		{
			isRefresh = false;
			loadData(page);
			Log.e("mytag", "Page:" + page);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.shareBtn :// 分享
				break;
			case R.id.view_load_fail :// 加载失败布局
			case R.id.view_load_null :// 没内容layout
				// A retry tap restarts from page 1.
				loadFirstPageData();
				break;
		}
	}

	public void loadFirstPageData()
	{
		loadingLayout.setVisibility(View.VISIBLE);
		// Resetting page to 1 also makes the handler clear old items, since it clears whenever
		// page is 1.
		page = 1;
		loadData(page);
	}

	/**
	 * Each call hides both overlays and posts the id, a page size of 20 and the given page; the
	 * response arrives in CommentListHandler.
	 */
	public void loadData(int page)
	{
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> param = new HashMap<String, Object>();
		String url = ActionURL.SPECIAL_ARTICLE_LIST;
		param.put("id", id);
		param.put("limit", 20);
		param.put("page", page);
		HttpUtil.post(context, url, param, new CommentListHandler());
	}

	/**
	 * @desc 文章列表请求回调
	 */
	private class CommentListHandler extends HttpResponseHandler
	{
		@Override
		public void onSuccess(String result) throws Exception
		{
			// Only status 1 counts as success; any other value goes to the empty-state path,
			// including a missing field, which optInt reads as 0.
			JSONObject json = new JSONObject(result);
			int status = json.optInt("status");
			if (status == 1)
			{
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);

				String data = json.getString("data");
				// The data object carries both the header fields and the article list.
				featureDetail = JSON.parseObject(data, ColumnDetail.class);
				updateHeaderView();
				List<News> list = featureDetail.getList();
				// The list is cleared on refresh or on the first page.
				if (isRefresh || page == 1)
				{
					datas.clear();
				}
				if ((null != list) && (0 != list.size()))
				{
					datas.addAll(list);
					// Example: page 1 returns 20 items, page becomes 2, and the next load-more
					// requests page 2.
					page++;
				}
				// The empty view appears only when nothing at all is loaded, not when a later page
				// adds nothing.
				loadNullLayout.setVisibility((datas.size() == 0 ? View.VISIBLE : View.GONE));
				if (adapter == null)
				{
					adapter = new AuthorAdapter(context, false, datas);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!recyclerView.isShown())
				{
					recyclerView.setVisibility(View.VISIBLE);
				}
				// Both completion calls run, so whichever indicator was started, refresh or
				// load-more, is stopped.
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
			} else {
				updateFailureState(false);
			}
		}

		private void updateHeaderView()
		{
			// 加载头部
			ImageLoader.getInstance().displayImage(featureDetail.getFile(), authorImage,
					CommonUtil.getImageBuilder().build());
			titleTxt.setText(featureDetail.getName());
			// The count gets a suffix meaning articles, e.g. 12 is shown as 12篇文章.
			articleCountTxt.setText(featureDetail.getCount() + "篇文章");
			descriptionTxt.setText(featureDetail.getDescription());
		}

		/**
		 * failed true comes from a network failure and shows the retry view; false comes from a
		 * non-success status and shows the empty view. Either overlay appears only when the list
		 * has no items, so earlier pages stay visible after a failed load-more.
		 */
		private void updateFailureState(boolean failed)
		{
			loadingLayout.setVisibility(View.GONE);
			if (!datas.isEmpty())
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
			recyclerView.refreshComplete();
			recyclerView.loadMoreComplete();
		}

		@Override
		public void onFailure(Throwable error)
		{
			updateFailureState(true);
		}
	}

	/**
	 * activity的返回事件
	 */
	class NavigationClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The navigation arrow closes the activity.
			finish();
		};
	}

	/**
	 * activity的toolbar点击事件
	 */
	class MenuClickListener implements Toolbar.OnMenuItemClickListener
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			item.getItemId();
			// Returning false reports the menu click as not handled here.
			return false;
		}
	}
}
