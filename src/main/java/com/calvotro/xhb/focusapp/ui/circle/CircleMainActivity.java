/*
 * Shows the circle list screen. It posts one request for the circle list, fills a
 * CircleMainAdapter with the reply, and switches between the loading, failure, empty and list
 * views. loadFirstPageData resets the list and shows the loading view, loadData sends the request,
 * and CircleListHandler applies the reply, clearing old items when the list is refreshing or on
 * page 1. The mLoading flag is set before each request and cleared once the list is shown or the
 * request fails, which keeps onLoadMore from starting a second request. A second back press within
 * two seconds exits the process.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.Circle;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈子主页
 */
public class CircleMainActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Time of the last back press that showed the exit hint. It is 0 until the first press, so the
	 * first press always takes the hint branch.
	 */
	private long currentTime;
//	定义在xml中
	private View loadingLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	private XListView xlistview;
	
//	后台加载维护
	private CircleMainAdapter adapter;
	/**
	 * True from the moment a request is sent until ShowListRunnable runs or onFailure is called;
	 * onLoadMore skips loading while it is set.
	 */
	private boolean mLoading;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_circle_main);
	setSwipeBackEnable(false);
	initView();
	loadFirstPageData();
}

public void initView() {
	loadFailLayout = findViewById(R.id.view_load_fail);
	loadNullLayout = findViewById(R.id.view_load_null);
	loadFailLayout.setOnClickListener(this);
	loadNullLayout.setOnClickListener(this);
	findViewById(R.id.searchBtn).setOnClickListener(this);
	findViewById(R.id.moreBtn).setOnClickListener(this);
	loadingLayout = findViewById(R.id.view_loading);

	xlistview = (XListView) findViewById(R.id.xListView1);
	xlistview.setVisibility(View.GONE);
	xlistview.setXListViewListener(this);
	// Loading more is turned off here, and the handler sets the page count to 1, so the list is
	// handled as a single page.
	xlistview.setPullLoadEnable(false);
	//分割线
	View line = new View(this);
	line.setBackgroundColor(getResources().getColor(R.color.line));
	// The divider header is 1 pixel high and spans the full list width.
	line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
	xlistview.addHeaderView(line);
	adapter = new CircleMainAdapter(context);
	xlistview.setAdapter(adapter);
	
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	//加载失败或无数据，重新加载
	case R.id.view_load_null:
	case R.id.view_load_fail:
		loadFirstPageData();
		break;
	case R.id.searchBtn:
		startActivity(new Intent(context, SearchActivity.class));
		break;
	case R.id.moreBtn:
		startActivity(new Intent(context, Group_MoreActivity.class));
		break;
	}
}




/**
 * 加载首页数据
 */
public void loadFirstPageData() {
	loadingLayout.setVisibility(View.VISIBLE);
	// The list is reset to page 1 before the request, so the handler sees page 1 and clears the
	// adapter instead of appending.
	xlistview.reset();
	xlistview.setCurrentPage(1);
	xlistview.setVisibility(View.GONE);
	loadData(xlistview.getCurrentPage());
}

/**
 * 加载页面
 */
public void loadData(int page) {
	mLoading = true;
	loadFailLayout.setVisibility(View.GONE);
	loadNullLayout.setVisibility(View.GONE);
	HashMap<String, Object> params = new HashMap<String, Object>();
	params.put("pid", 56);
	// The reply goes to a new CircleListHandler, which updates the views from the response.
	HttpUtil.post(context, ActionURL.GROUP_LIST, params, new CircleListHandler());
}

@Override
public void onRefresh() {
	loadData(xlistview.getCurrentPage());
}

@Override
public void onLoadMore() {
	// Ignored while a request is in flight, so repeated scroll events do not queue duplicate
	// requests.
	if(!mLoading){
		loadData(xlistview.getCurrentPage());
	}
}

private class CircleListHandler extends HttpResponseHandler {
	class CircleListType extends TypeToken<List<Circle>> {}
	/**
	 * Runs 300 ms after a successful reply. It shows the list if it is hidden, ends the list's
	 * pending state with update(true) and clears mLoading so more loads are accepted.
	 */
	class ShowListRunnable implements Runnable{

		@Override
		public void run() {
			if(!xlistview.isShown()){
				xlistview.setVisibility(View.VISIBLE);
			}
	    	xlistview.update(true);
	    	mLoading=false;
		}
		
	}
	@Override
	public void onSuccess(String content) throws Exception {
		JSONObject json = new JSONObject(content);
		int status = json.optInt("status");
		// Only status 1 counts as success. Any other status is handled like an empty result, which
		// shows the no-data view when no rows are held.
		if(status == 1){
			loadFailLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			xlistview.setPageCount(1);
			List<Circle> list = JsonUtil.toBeanList(json.getString("data"), new CircleListType());
			// A pull refresh or a first-page load replaces the items; any other load appends them.
			if(xlistview.isRefreshing() || xlistview.getCurrentPage() == 1 ){
				adapter.clear();
			}
			if (list != null && list.size() != 0) {
				adapter.addAll(list);
			}
			// getCount here is the adapter's row count (two circles per row), which is 0 only when
			// no circles are held.
			loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			if(adapter == null){
				adapter = new CircleMainAdapter(context);
				xlistview.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			//延迟加载
	    	new Handler().postDelayed(new ShowListRunnable(), 300);
		}else{
			updateFailureState(false);
		}
	}
	
	/**
	 * Hides the loading view and picks the overlay. With rows present, neither overlay shows; with
	 * none, fail true shows the failure view and false shows the no-data view.
	 */
	private void updateFailureState(boolean fail){
		    	loadingLayout.setVisibility(View.GONE);
		        if (!adapter.isEmpty()) {
		        	loadFailLayout.setVisibility(View.GONE);
		        	loadNullLayout.setVisibility(View.GONE);
		        } else {
		        	
		            if (fail) {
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
    	mLoading=false;
	}
}

//响应按键退出应用
@Override
public void onBackPressed() {
	long now = System.currentTimeMillis();
	// Example: presses at 10000 and 11500 ms differ by 1500, so the second press exits. A press at
	// 12500 after one at 10000 only shows the hint again and restarts the window.
	if (now - currentTime > 2000L) {
		currentTime = now;
		showToast("再按一次退出" + getString(R.string.app_name));
	}
	else {
		System.exit(0);
	}
}

public void contentShare(View view) {
}

}
