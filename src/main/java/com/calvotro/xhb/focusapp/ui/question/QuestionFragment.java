/*
 * Shows one tab of a paged question list, backed by a local SQLite cache and a paged HTTP
 * endpoint. Once the fragment is both visible and has a view, loadLocalData reads cached questions
 * for its categoryId on a background thread and passes them to updateUI on the UI thread. updateUI
 * either shows the cache and starts a list refresh, or falls back to loadFirstPageData. loadData
 * posts page, limit and cid to a URL chosen by position, and QuestionListHandler fills the
 * adapter, records the page total in pageCountMap and rewrites the cache when the list's current
 * page is 1.
 */
package com.calvotro.xhb.focusapp.ui.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.Question;
import com.calvotro.xhb.focusapp.util.L;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QuestionFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

	public static final String PAGE_COUNT = "pageCount";
	public static final String POSITION = "position";
	public static final String REFRESH_AFTER_LOAD_DATA = "refreshAfterLoadData";
	private View layout;
	private View loadFailLayout, loadNullLayout, loadingLayout;
	private QuestionAdapter adapter;
	private XListView xlistview;
	private String categoryId;
	private Context context;
	private long refreshTime;
	private boolean mLoading;
	private List<Question> list = null;
	private HttpHandler<String> handler;
	private boolean needRefresh = true; // 进入界面首次刷新数据
	private int position;
	private boolean refreshAfterLoadData = false;

	private DbUtils dbUtils;
	private boolean isViewCreated;
	private boolean isVisibleToUser;
	/**
	 * Page totals keyed by tab position, taken from the PAGE_COUNT argument; onSuccess stores each
	 * server pageTotal here and updateUI reads it back when showing cached rows.
	 */
	private HashMap<Integer, Integer> pageCountMap;

	/**
	 * Together with the check at the end of onActivityCreated, this starts a local load once the
	 * tab is both visible and has a view, whichever of the two happens last.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// 视图已创建时才读取本地数据
		if (isVisibleToUser && isViewCreated) {
			loadLocalData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_questions, null);
		isViewCreated = true;
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so a later visibility change does not start a load against a destroyed view.
		isViewCreated = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// initData must run before initView, because initView builds the update-time key from
		// categoryId and position.
		initData();
		initView();
		// 数据库相关
		dbUtils = DbUtils.create(context, "xUtils.db", 5, new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
			}
		});
		// 创建表
		try {
			if (!dbUtils.tableIsExist(Question.class)) {
				// The columns mirror the cached Question fields plus categoryId, which saveData
				// fills in so loadLocalData can filter rows by tab.
				dbUtils.execNonQuery(
						"create table com_hotru_todayfocus_model_Question(_id integer primary key autoincrement,id text,title text,nickname text,files text,contents text,time text,total integer,categoryId text)");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// If the tab is already visible, load now; otherwise setUserVisibleHint starts the load
		// later.
		if (isVisibleToUser) {
			loadLocalData();
		}
	}

	private void initView() {
		loadFailLayout = layout.findViewById(R.id.view_load_fail);
		loadNullLayout = layout.findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = layout.findViewById(R.id.view_loading);
		xlistview = (XListView) layout.findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new QuestionAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Header rows are included in the click index, so subtracting them gives the
				// adapter index. For example, with one header, tapping row 1 gives index 0, and a
				// tap on the header gives -1, which is ignored.
				index = index - xlistview.getHeaderViewsCount();
				if (index > -1) {
					Question question = adapter.getItem(index);
					Intent intent = new Intent(context, QuestionDetailActivity.class);
					intent.putExtra("question", question.getId());
					startActivity(intent);
				}
			}
		});
		// The key is per tab: categoryId is the position as text, so position 1 gives "11".
		xlistview.setUpdateTimeId(categoryId + position);
	}

	private void initData() {
		Bundle args = getArguments();
		if (args != null) {
			Serializable pageCount = args.getSerializable(PAGE_COUNT);
			if (pageCount instanceof HashMap) {
				pageCountMap = (HashMap<Integer, Integer>) pageCount;
			}
			if (TextUtils.isEmpty(categoryId)) {
				categoryId = "";
			}
			position = args.getInt(POSITION);
			// Whatever was set above is replaced, so categoryId is always the position as text,
			// for example "0" for the first tab.
			categoryId = position + "";
			refreshAfterLoadData = args.getBoolean(REFRESH_AFTER_LOAD_DATA);
			// Clearing the flag in the arguments means a re-created view reads false, so the extra
			// refresh happens once per set of arguments.
			args.putBoolean(REFRESH_AFTER_LOAD_DATA, false);
		}
	}

	/**
	 * 从本地读取数据
	 */
	private void loadLocalData() {
		// The database query runs off the UI thread, and its result is passed through the list
		// field. If the query throws, list keeps its previous value and updateUI still runs.
		new Thread() {
			public void run() {
				try {
					list = dbUtils.findAll(Selector.from(Question.class).where("categoryId", "=", categoryId));
					Log.e("mytag", "list.size:" + list.size());
				} catch (DbException e) {
					e.printStackTrace();
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUI();
					}
				});
			};
		}.start();
	}

	private void updateUI() {
		// With cached rows, updateUI shows them and restores the page count (a stored 0 is
		// ignored). On the first display, or when refreshAfterLoadData is set, it also refreshes
		// from the network. An empty cache goes straight to a first-page network load.
		if (list != null && list.size() != 0) {
			loadFailLayout.setVisibility(View.GONE);
			loadNullLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			adapter.clear();
			adapter.addAll(list);
			adapter.notifyDataSetChanged();
			xlistview.setCurrentPage(1);
			if (pageCountMap.containsKey(position)) {
				int pageCount = pageCountMap.get(position);
				if (pageCount != 0) {
					xlistview.setPageCount(pageCount);
				}
			}
			// When no refresh is due, the cached list is simply shown.
			if (!needRefresh) {
				xlistview.setVisibility(View.VISIBLE);
			}
			if (refreshAfterLoadData || needRefresh) {
				xlistview.onRefresh();
				xlistview.setVisibility(View.VISIBLE);
				needRefresh = false;
				refreshAfterLoadData = false;
			}
		} else {
			// Cleared so a later cached display does not trigger another automatic refresh.
			needRefresh = false;
			loadFirstPageData();
		}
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
	 * 加载第一页数据
	 */
	public void loadFirstPageData() {
		xlistview.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		// Resetting to page 1 makes onSuccess clear the adapter and lets saveData rewrite the
		// cache.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		refreshTime = System.currentTimeMillis();
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Requests 20 items per page for the tab's cid.
		params.put("limit", 20);
		params.put("page", page);
		params.put("cid", categoryId);
		// Any request still held in handler is cancelled before a new one starts.
		if (handler != null) {
			handler.cancel(true);
		}
		String url = "";
		// Position 0 uses the hot list URL; every other position uses the new list URL.
		if (position == 0) {
			url = ActionURL.QUESTION_LIST_HOT;
		} else {
			url = ActionURL.QUESTION_LIST_NEW;
		}
		handler = HttpUtil.post(context, url, params, new QuestionListHandler());
	}

	private class QuestionListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.optInt("status");
			// A status other than 1 is treated as an empty result, not a failure, so the null view
			// appears if the adapter is empty.
			if (status != 1) {
				updateFailureState(false);
			} else {
				JSONObject jData = jsonObject.optJSONObject("data");
				// 缓存页数量，知道最多能加载多少页
				JSONObject jPage = jData.getJSONObject("page");
				int pageTotal = jPage.getInt("pageTotal");
				xlistview.setPageCount(pageTotal);
				pageCountMap.put(position, pageTotal);

				// 加载每页的数据
				String jsonStr = jData.getString("list");
				List<Question> questions = JsonUtil.toBeanList(jsonStr, new TypeToken<ArrayList<Question>>() {
				});
				// The adapter is cleared on refresh or on page 1, so later pages are appended.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (questions != null && questions.size() != 0) {
					adapter.addAll(questions);
				}
				if (adapter == null) {
					adapter = new QuestionAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Layout states change 500 ms later. The null view shows when the adapter ended up
				// empty, and the list is revealed when it has items.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
						if (!xlistview.isShown() && adapter.getCount() != 0) {
							xlistview.setVisibility(View.VISIBLE);
						}
						L.i("xlistview.update");
						xlistview.update(true);
					}
				}, 500L);
				// A null result becomes an empty list, so a first-page save still deletes this
				// tab's old cache.
				saveData(questions != null ? questions : new ArrayList<Question>());
			}
			// onLoadMore relies on this flag to avoid overlapping page loads.
			mLoading = false;
		}

		/**
		 * 保存问题列表到本地数据库
		 */
		private void saveData(final List<Question> datas) {
			new Thread() {
				public void run() {
					super.run();
					// Locking on the shared Activity context serializes cache writes from all
					// fragments in that activity.
					synchronized (context) {
						// The page is checked on the worker thread when it runs, not when the save
						// was scheduled.
						if (xlistview.getCurrentPage() != 1) {
							return;
						}
						try {
							// 只在第一页时删除旧数据并保存
							dbUtils.delete(Question.class, WhereBuilder.b("categoryId", "=", categoryId));
							for (Question q : datas) {
								q.setCategoryId(categoryId);
							}
							dbUtils.saveAll(datas);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		}

		private void updateFailureState(boolean isFailure) {
			loadingLayout.setVisibility(View.GONE);
			// Items already shown stay visible. With an empty adapter, isFailure chooses the fail
			// view over the null view; tapping either view retries through onClick.
			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else if (isFailure) {
				loadFailLayout.setVisibility(View.VISIBLE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.VISIBLE);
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
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Load-more requests are ignored while a request is in flight.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	/**
	 * Called by the hosting activity after a question is posted.
	 */
	public void refresh() {
		xlistview.onRefresh();
	}
}
