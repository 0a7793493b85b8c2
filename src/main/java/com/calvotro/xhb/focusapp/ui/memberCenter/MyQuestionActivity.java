/*
 * Shows the signed-in user's own questions in a paged pull-to-refresh list, fetched 20 per page
 * with the user's token. onCreate builds the views and then loads page 1; loadData posts the
 * request and QuestionListHandler's callbacks fill the adapter and switch between the loading,
 * failure, empty and list views. mLoading is set before each request and cleared in the response
 * callbacks, so onLoadMore does not start a second request while one is pending. Tapping a row
 * opens the question detail screen with that question's id.
 */
package com.calvotro.xhb.focusapp.ui.memberCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Question;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.question.MyQuestionAdapter;
import com.calvotro.xhb.focusapp.ui.question.QuestionDetailActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 我的提问
 */
public class MyQuestionActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	public static final String POSITION = "position";// 位置标志
	public static final String CATEGORY = "category";// 分类ID标志

	/**
	 * Holds the request in flight so the next loadData can cancel it before posting another.
	 */
	private HttpHandler<String> handler;

	/*
	 * 缺省视图
	 */
	private View loadingLayout;
	private View loadFailLayout;
	private View loadNullLayout;

	private MyQuestionAdapter adapter;

	/*
	 * 分类编号
	 */
	private int position;
	private String categoryId;

	/*
	 * 是否正在加载
	 */
	private boolean mLoading;



	/**
	 * Null until initView runs, so every loading method must be called after initView.
	 */
	private XListView xlistview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
		initView();
		// Runs after initView because it uses xlistview and the loading views set up there.
		loadFirstPageData();
	}

	private void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		// Tapping the failure or empty view retries from page 1.
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);

		loadingLayout = findViewById(R.id.view_loading);
		((TextView) findViewById(R.id.loadNoDataHint)).setText(getString(R.string.hint_no_data_my_question));

		xlistview = (XListView) findViewById(R.id.xListView1);
		// The list stays hidden until a response brings rows; the loading view shows meanwhile.
		xlistview.setVisibility(View.GONE);
		adapter = new MyQuestionAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new ItemClickListener());
		// The string join of categoryId and position is the key under which the list keeps its
		// last-update time.
		xlistview.setUpdateTimeId(categoryId + position);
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

	/**
	 * 重新刷新第一页数据
	 */
	public void loadFirstPageData() {
		// The list is reset and set to page 1 before loading, so onSuccess sees page 1 and
		// replaces the old rows instead of appending.
		xlistview.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("limit", 20);
		params.put("page", page);
		User user = MyApplication.getInstance().getCurrentUser();
		// With no signed-in user no request is sent.
		if(user != null){
			params.put("token", user.getToken());
		}else{
			return;
		}

		// Cancels the previous request before starting a new one, so only one list request is
		// pending at a time.
		if (handler != null) {
			handler.cancel(true);
		}
		handler = HttpUtil.post(context, ActionURL.MY_QUESTION, params, new QuestionListHandler());

	}

	/*
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Reloads whatever page the list reports as current.
		loadData(xlistview.getCurrentPage());
	}

	/*
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Skipped while a request is pending, so repeated scroll-to-end events do not send
		// duplicate page requests.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	private class QuestionListHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String result) throws Exception {
			JSONObject json = new JSONObject(result);
			// A status other than 1 is treated as an empty result, not a network error, so the
			// empty view shows when there are no rows.
			if (json.optInt("status") != 1) {
				updateFailureState(false);
			} else {
				JSONObject data = json.optJSONObject("data");
				// The total page count lets the list decide when there are no more pages to load.
				int pageTotal = data.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageTotal);
				String jsonArray = data.getString("list");
				List<Question> questionList = JsonUtil.toBeanList(jsonArray, new QuestionListType());
				// Rows are cleared on a refresh or on page 1 so the result replaces them; for
				// later pages the new rows are appended.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}

				if (questionList != null && questionList.size() != 0) {
					adapter.addAll(questionList);
				}

				if (adapter == null) {
					adapter = new MyQuestionAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				// The empty view shows only when no rows remain after merging, e.g. page 1
				// returning an empty list.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				// The list is made visible the first time it has rows.
				if (!xlistview.isShown() && adapter.getCount() != 0) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true);
			}
			mLoading = false;
		}

		/**
		 * When rows are already shown they stay and both placeholders hide; otherwise isNetErr
		 * picks the failure view (true, request failed) or the empty view (false, server status
		 * not 1).
		 */
		private void updateFailureState(boolean isNetErr){
			loadingLayout.setVisibility(View.GONE);
			if (!adapter.isEmpty()) {// 已有数据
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
			// A transport failure passes true so an empty screen shows the tap-to-retry failure
			// view.
			updateFailureState(true);
			mLoading = false;
		}

		/**
		 * The subclass captures the generic type ArrayList<Question> so Gson can rebuild the
		 * list's element type.
		 */
		class QuestionListType extends TypeToken<ArrayList<Question>>{

		}

	}


	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Header rows count in the click position, so they are subtracted. For example, with
			// one header a tap on the first question gives 1 - 1 = 0, and a tap on the header
			// gives -1, which is ignored.
			position = position - xlistview.getHeaderViewsCount();
			if (position > -1) {
				Question question = adapter.getItem(position);
				Intent intent = new Intent(context, QuestionDetailActivity.class);
				// Only the question id is passed, under the key "question".
				intent.putExtra("question", question.getId());
				startActivity(intent);
			}
		}
	}
}
