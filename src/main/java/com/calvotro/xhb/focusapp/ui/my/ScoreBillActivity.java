/*
 * Lists the signed-in user's point history in a paged XListView, together with the current point
 * total. loadFirstPageData resets the list to page 1 and hides it behind a loading view. loadData
 * posts the token, page and limit 20 to SCORE_DETAIL, and ScoreDetailHandler fills
 * ScoreBillAdapter, sets the page count and total, then shows the list after a 300 ms delay.
 * mLoading is set when a request starts and is cleared by the delayed runnable or on failure;
 * onLoadMore skips requests while it is set. Tapping the load-fail or empty view retries from the
 * first page.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.ScoreBill;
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
 * 
 * 积分详情
 *
 */
@Deprecated
public class ScoreBillActivity extends BaseActivity 
implements View.OnClickListener,XListView.IXListViewListener{

	private TextView sumTxt;//当前总积分
	private ScoreBillAdapter adapter;
	private User user;
	private boolean mLoading;
	private XListView xlistview;
	private View loadNullLayout;
	private View loadingLayout;
	private View loadFailLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_bill);
		// The user is read once here, and its token is sent with every page request.
		user=MyApplication.getInstance().getCurrentUser();
		
		initView();
		loadFirstPageData();
	}
	
	public void initView(){
		sumTxt=(TextView)findViewById(R.id.sumTxt);//当前总积分
		loadFailLayout=findViewById(R.id.view_load_fail);
		loadNullLayout=findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout=findViewById(R.id.view_loading);
		
		xlistview=(XListView)findViewById(R.id.xListView1);
		View headerView=new View(context);
		headerView.setBackgroundColor(0xff959595);
		// The divider height is 0.5dp converted to pixels and truncated: 1 pixel at density 3.0,
		// and 0 at density 1.0.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (0.5d * getResources().getDisplayMetrics().density)));
		xlistview.addHeaderView(headerView);
		// The list stays hidden until the first page arrives, when ListRefreshRunnable shows it.
		xlistview.setVisibility(View.GONE);
		adapter=new ScoreBillAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
	}
	
	public void contentShare(View view){}
	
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
	 * 加载第一页数据
	 */
	public void loadFirstPageData(){
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		// The page number is read back from xlistview after being set to 1, because the page
		// counter lives in XListView.
		loadData(xlistview.getCurrentPage());
	}
	
	public void loadData(int pageNumber){
		mLoading=true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		
		HashMap<String,Object> paramsMap=new HashMap<String, Object>();
		paramsMap.put("token", user.getToken());//上发的参数
		paramsMap.put("page", pageNumber);
		paramsMap.put("limit", 20);
		
		HttpUtil.post(context, ActionURL.SCORE_DETAIL, paramsMap, new ScoreDetailHandler());
	}
	
	private class ScoreDetailHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String response) throws Exception{
			JSONObject jsonObject = new JSONObject(response);
			int status=jsonObject.optInt("status");
			// A status other than 1 is treated as an empty result rather than a failure, so the
			// empty view appears when no rows exist.
			if(status!=1){
				updateFailureState(false);
			}else{
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				
				JSONObject dataObject=jsonObject.optJSONObject("data");
				// 分页信息
				JSONObject pageObject = dataObject.getJSONObject("page");
				// 总页数
				int pageCount = pageObject.getInt("pageTotal");
				xlistview.setPageCount(pageCount);
				// 列表数据
				String list = dataObject.getString("list");
				sumTxt.setText("现有积分："+dataObject.optString("myScore"));
				List<ScoreBill> billList=JsonUtil.toBeanList(list,new TypeToken<List<ScoreBill>>() {});//转换实体对象集合
				// Rows are cleared on a refresh or on page 1 so that reloads replace them, while
				// later pages append.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1){
					adapter.clear();
				}
				if(billList==null ||billList.size()==0){}
				else{adapter.addAll(billList);}
				// The empty view depends on the adapter's total rather than this page, so an empty
				// later page keeps earlier rows visible.
				loadNullLayout.setVisibility(adapter.getCount()==0? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new ScoreBillAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// There is a 300 ms delay before the list is shown and updated; mLoading stays
				// true until then, so an onLoadMore call in between is ignored.
				new Handler().postDelayed(new ListRefreshRunnable(), 300);
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			updateFailureState(true);
			mLoading=false;
		}
		
		/**
		 * The fail or empty view is shown only when the adapter has no rows (loadFail true selects
		 * the fail view); existing rows hide both overlays.
		 */
		private void updateFailureState(boolean loadFail){
			loadingLayout.setVisibility(View.GONE);
			if(!adapter.isEmpty()){
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			}
			else{
				if(loadFail){
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				}
				else{
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			}
			xlistview.update(false);
		}

		class ListRefreshRunnable implements Runnable{
			 @Override
			 public void run() {
		            if(!xlistview.isShown()){
		            	xlistview.setVisibility(View.VISIBLE);
		            }
		            xlistview.update(true);
		            mLoading=false;
		     }
		}
	}
	

	@Override
	public void onRefresh() {
		// Refresh reloads the current page number and, unlike onLoadMore, does not check mLoading.
		int pageNumber=xlistview.getCurrentPage();
		loadData(pageNumber);
	}

	@Override
	public void onLoadMore() {
		if(mLoading){}
		else{
			int pageNumber=xlistview.getCurrentPage();
			loadData(pageNumber);
		}
	}
}
