/*
 * Shows the current user's activities in a paged pull-to-refresh list and opens an order detail
 * screen when a row is tapped. onActivityCreated reads the tab position and the user token.
 * initView then wires the loading, failure and empty overlays around the list, and
 * loadFirstPageData sends the first request. Each request goes through loadData to HttpUtil, and
 * CommentListHandler either fills the adapter or picks the failure or empty overlay. loadData
 * raises the mLoading flag and the handler lowers it, so onLoadMore starts no second request while
 * one is pending.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Game;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.circle.OrderDetailActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.GameActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.LoadNullLayout;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyGameFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{

	/**
	 * Argument key for the tab index. Position 0 selects the first set of empty-state texts and is
	 * also passed to the adapter; any other value selects the second set.
	 */
	public static final String POSITION="positon";
	private View layout;
	private Context context;
	private XListView xlistview;
	private MyGameAdapter adapter;
	
	private View loadingLayout,loadFailLayout;  
    private LoadNullLayout loadNullLayout; 
	
	/**
	 * True from the moment loadData sends a request until onFailure or the success callback's
	 * delayed task clears it.
	 */
	private boolean mLoading;
	
	private String token;
	
	int fragmentPosition;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.loading_xlistview, null);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must hold POSITION, and the current user must be non-null, since getToken
        // is called on it without a check.
        fragmentPosition=getArguments().getInt(POSITION);
        User user = MyApplication.getInstance().getCurrentUser();
        token=user.getToken();
        // context and the views are set before loadFirstPageData because the request and its
        // handler use them.
        context=getActivity();
        initView();
        loadFirstPageData();
    }
    //初始化view
 	public void initView() {
 		loadFailLayout = layout.findViewById(R.id.view_load_fail);
 		loadNullLayout = (LoadNullLayout) layout.findViewById(R.id.view_load_null);
 		// In both cases the empty overlay's button opens GameActivity; only the title differs
 		// between position 0 and the other tab.
 		String title=null,subTitle=null,buttonText=null;
 		if(fragmentPosition==0){
 			title="你还没参与过活动";
 			subTitle="快去看看有什么活动吧！";
 			buttonText="发现活动";
 		}else{
 			title="你还没发起过活动";
 			subTitle="快去看看有什么活动吧！";
 			buttonText="发现活动";
 		}
 		loadNullLayout.setData(title, subTitle, buttonText, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, GameActivity.class));
			}
		});
 		loadFailLayout.setOnClickListener(this);
 		loadingLayout = layout.findViewById(R.id.view_loading);
 		
 		xlistview = (XListView) layout.findViewById(R.id.xListView1);
 		
 		// The list stays hidden while the first page loads; the success callback makes it visible
 		// again.
 		xlistview.setVisibility(View.GONE);
 		
 		adapter = new MyGameAdapter(context);
 		adapter.setFragmentPosition(fragmentPosition);
 		xlistview.setAdapter(adapter);
 		xlistview.setXListViewListener(this);
 		
 		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Row positions count header views, so they are shifted to adapter indexes. With
            	// one header, a tap on row 1 gives index 0, and a tap on the header gives -1,
            	// which the range check skips.
            	position-=xlistview.getHeaderViewsCount();
            	 if(position>-1 && position<adapter.getCount()){
            		 Game game=adapter.getItem(position);
            		 //建立intent对象
                     Intent intent=new Intent(getActivity(),OrderDetailActivity.class);
                     //存储数据
                     intent.putExtra("order_id", game.getOrder_id());
                     startActivity(intent);
                 }
            	Log.i("mytag", "videoView onitem"+position);
            }
        });
	} 
 	@Override 
	public void onClick(View v) {
		// Tapping the failure overlay reloads from page one.
		switch(v.getId()){
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		}
	}
   
    //从网络加载第一页数据
  	public void loadFirstPageData() {
  		// Resets the list to page 1 and hides it behind the loading overlay before requesting, so
  		// old rows are not shown during the reload.
  		loadingLayout.setVisibility(View.VISIBLE);
  		xlistview.reset();
  		xlistview.setCurrentPage(1);
  		xlistview.setVisibility(View.GONE);
  		loadData(xlistview.getCurrentPage());	
  	}
  	/** 加载指定页的数据 */  
    public void loadData(int page) {  
        // Both overlays are hidden while the request runs; the handler decides which one, if any,
        // to show again.
        mLoading = true;  
        loadFailLayout.setVisibility(View.GONE);  
        loadNullLayout.setVisibility(View.GONE);  
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("page", page);
        // Requests up to 20 items of the given page, identified by the user's token.
        params.put("limit", 20);
        HttpUtil.post(context, ActionURL.ACTIVITY_MY, params, new CommentListHandler());  
    } 
	private class CommentListHandler extends HttpResponseHandler {  
  
        @Override  
        public void onSuccess(String content) throws Exception {  
            JSONObject jsonObject = new JSONObject(content);  
            int status = jsonObject.optInt("status");  
            // Any status other than 1 counts as no data rather than an error. With an empty
            // adapter, the empty overlay appears instead of the failure overlay.
            if (status!=1) {  
                updateFailureState(false);  
                return;  
            }  
            
            loadFailLayout.setVisibility(View.GONE);  
            loadingLayout.setVisibility(View.GONE);  
            JSONObject data = jsonObject.optJSONObject("data");      
            // The page count is set to 1 here, whatever the response holds.
            xlistview.setPageCount(1);
            List<Game> list = JsonUtil.toBeanList(data.getString("list"),  
                    new TypeToken<List<Game>>() {  
                    });  
            // A refresh or page 1 replaces the rows; any other page is appended to them.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {  
                adapter.clear();  
            }  
            if (list != null && list.size() != 0) {  
                adapter.addAll(list);  
            }  
            // The empty overlay follows the adapter's total row count, not this page alone, so an
            // empty later page leaves earlier rows visible.
            loadNullLayout.setVisibility( adapter.getCount()==0 ? View.VISIBLE:View.GONE);  
            if (adapter == null) {  
                adapter = new MyGameAdapter(context);  
                xlistview.setAdapter(adapter);  
            } else {  
                adapter.notifyDataSetChanged();  
            }  
            // The list is shown, updated and mLoading cleared only after a 300 ms delay, so
            // onLoadMore calls in that window are still ignored.
            new Handler().postDelayed(new Runnable() {  
                  
                @Override  
                public void run() {  
                    if(!xlistview.isShown()){  
                        xlistview.setVisibility(View.VISIBLE);  
                    }  
                    xlistview.update(true);  
                    mLoading = false;  
                }  
            }, 300);  
        }  
  
        @Override  
        public void onFailure(Throwable error) {  
            // A transport failure shows the failure overlay only when no rows are loaded yet.
            updateFailureState(true);  
            mLoading = false;  
        }  
          
        /** 
         * 出错后更新失败提示层，显示真正异常错误或者是无数据 
         */  
        private void updateFailureState(boolean showError) {  
            loadingLayout.setVisibility(View.GONE);
            // Rows already loaded stay on screen with no overlay over them, whatever the cause.
            if(!adapter.isEmpty()){  
                loadFailLayout.setVisibility(View.GONE);  
                loadNullLayout.setVisibility(View.GONE);  
            }else{  
                if (showError) {  
                    // 有真正的错误，显示加载错误  
                    loadFailLayout.setVisibility(View.VISIBLE);  
                    loadNullLayout.setVisibility(View.GONE);  
                } else {  
                    // 数据为空，显示无数据  
                    loadFailLayout.setVisibility(View.GONE);  
                    loadNullLayout.setVisibility(View.VISIBLE);  
                }  
            }  
            xlistview.update(false);  
        }  
    }  
    @Override  
    public void onRefresh() {  
    	// Refresh is not gated by mLoading, so it can send a request while another is still
    	// pending.
    	loadData(xlistview.getCurrentPage());  
    }  
  
    @Override  
    public void onLoadMore() {  
        // Load-more requests are dropped while one is in flight.
        if (!mLoading) {  
        	loadData(xlistview.getCurrentPage());  
        }  
    }
    
    public void contentShare(View view){
    	
    }
}
