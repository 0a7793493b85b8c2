/*
 * Lists posts page by page and opens a post detail screen on tap. It shows either the signed-in
 * user's own posts or, when the intent carries a user id, that user's posts. onCreate reads the
 * token and the optional user id, initView builds the overlays, list and adapter, and
 * loadFirstPageData sends the first request. CommentListHandler fills the adapter, takes the page
 * count from the response, and falls back to the failure or empty overlay. mLoading keeps
 * onLoadMore from overlapping requests. loadNullLayout is public because MyPostAdapter toggles it
 * after deleting a post.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Post;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.circle.PostsDetailActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.LoadNullLayout;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyPostActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	
	/**
	 * Intent extra naming whose posts to show; an absent or empty value means the signed-in user.
	 */
	public static final String USER_ID="userId";

	private XListView xlistview;
	private MyPostAdapter adapter;
	
	private View loadingLayout,loadFailLayout;  
    public LoadNullLayout loadNullLayout;  
	private boolean mLoading;
	
	private String token;
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post);
		
		setStateBarColor(getResources().getColor(R.color.style_base));
		
		User user = MyApplication.getInstance().getCurrentUser();
		// Without a signed-in user, token stays null, and a request for one's own posts then
		// carries a null token.
		if (user!=null) {
			token = user.getToken();
		}
		
		userId=getIntent().getStringExtra(USER_ID);
		// A non-empty user id switches the title to the other-user wording; the own-posts title is
		// left as the layout sets it.
		if(!TextUtils.isEmpty(userId)){
			TextView titleTxt=(TextView) findViewById(R.id.titleTxt);
			titleTxt.setText("ta的帖子");
		}
		
		initView();
		
		loadFirstPageData();
	}
	
	 //初始化view
	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
		String subTitle=null;
		// The hint subtitle is set only for one's own posts; for another user it stays null.
		if(TextUtils.isEmpty(userId)){
			subTitle="赶紧去“圈子”中发布帖子，\n问你想问的问题，晒你想晒的图吧！";
		}
		loadNullLayout.setData("还没有发表过帖子哦", subTitle, null, null);
		loadFailLayout.setOnClickListener(this);
		// Both overlays are clickable here, and onClick reloads from page one for either of them.
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		
		xlistview = (XListView) findViewById(R.id.xListView1);
			
		// Converts 10 dp into pixels for the gap between rows; at density 2.0 the divider is 20 px
		// high.
		int dividerHeight=(int) (10*getResources().getDisplayMetrics().density);
		xlistview.setDivider(new ColorDrawable(0xfff3f4f9));
		xlistview.setDividerHeight(dividerHeight);
		
		xlistview.setVisibility(View.GONE);
		
		// MyPostAdapter casts its context to MyPostActivity, so it must receive this activity.
		adapter = new MyPostAdapter(context,userId);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Shifts list positions past header views to adapter indexes; a tap on a header
            	// gives a negative index and is ignored.
            	position-=xlistview.getHeaderViewsCount();
            	 if(position>-1 && position<adapter.getCount()){
            		 //建立intent对象
                     Intent intent=new Intent(context,PostsDetailActivity.class);
                     //取出要跳转的对象
                     Post post=adapter.getItem(position);
                     //存储数据
                     intent.putExtra("post_id", post.getId());
                     context.startActivity(intent);
                 }
            }
        });
	} 
	@Override 
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		}
	}
	//从网络加载第一页数据
 	public void loadFirstPageData() {
  		// Starts over from page 1, with the list hidden behind the loading overlay.
  		loadingLayout.setVisibility(View.VISIBLE);
  		xlistview.reset();
  		xlistview.setCurrentPage(1);
  		xlistview.setVisibility(View.GONE);
  		loadData(xlistview.getCurrentPage());	
  	}
  	/** 加载指定页的数据 */  
    public void loadData(int page) {  
        mLoading = true;  
        loadFailLayout.setVisibility(View.GONE);  
        loadNullLayout.setVisibility(View.GONE);  
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Own posts are requested by token and another user's posts by uid; the two keys are never
        // sent together.
        if(TextUtils.isEmpty(userId)){
        	params.put("token", token);
        }else{
        	params.put("uid", userId);
        }
        params.put("page", page);
        params.put("limit", 20);
        HttpUtil.post(context, ActionURL.GROUP, params, new CommentListHandler());  
    } 
	private class CommentListHandler extends HttpResponseHandler {  
  
        @Override  
        public void onSuccess(String content) throws Exception {  
            JSONObject jsonObject = new JSONObject(content);  
            int status = jsonObject.optInt("status");  
            // A status other than 1 is treated as no data, so with no rows loaded the empty
            // overlay appears, not the failure overlay.
            if (status!=1) {  
                updateFailureState(false);  
                return;  
            }  
            
            loadFailLayout.setVisibility(View.GONE);  
            loadingLayout.setVisibility(View.GONE);   
            JSONObject data = jsonObject.optJSONObject("data");      
            // The total page count comes from the pages field; getInt throws if that field is
            // missing or not a number.
            xlistview.setPageCount(data.getInt("pages"));
    		List<Post> list = JsonUtil.toBeanList(data.getString("list"),  
                    new TypeToken<List<Post>>() {  
                    });   
            // A refresh or page 1 replaces the rows; later pages are appended to them.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {  
                adapter.clear();  
            }  
            if (list != null && list.size() != 0) {  
                adapter.addAll(list);  
            }  
            // Uses the adapter's total count, so an empty later page does not put the empty
            // overlay over earlier posts.
            loadNullLayout.setVisibility( adapter.getCount()==0 ? View.VISIBLE:View.GONE);
            if (adapter == null) {  
                adapter = new MyPostAdapter(context,userId);  
                xlistview.setAdapter(adapter);  
            } else {  
                adapter.notifyDataSetChanged();  
            }
            // Here the list is shown and mLoading cleared at once, with no delay.
            if(!xlistview.isShown()){  
                xlistview.setVisibility(View.VISIBLE);  
            }  
            xlistview.update(true);  
            mLoading = false;  
        }  
  
        @Override  
        public void onFailure(Throwable error) {  
            // The failure overlay is shown only when nothing is loaded yet; existing rows stay
            // visible.
            updateFailureState(true);  
            mLoading = false;  
        }  
          
        /** 
         * 出错后更新失败提示层，显示真正异常错误或者是无数据 
         */  
        private void updateFailureState(boolean showError) {  
            loadingLayout.setVisibility(View.GONE);
            // With rows loaded, both overlays stay hidden whatever the cause.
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
    	// Not gated by mLoading, so a refresh may overlap a pending request.
    	loadData(xlistview.getCurrentPage());  
    }  
  
    @Override  
    public void onLoadMore() {  
        // Ignored while a request is pending, so scrolling does not fire a second request.
        if (!mLoading) {  
        	loadData(xlistview.getCurrentPage());  
        }  
    }
    
    public void contentShare(View view){
    	
    }
}
