/*
 * Shows another user's public profile and lets the signed-in user follow, unfollow or message
 * them. onCreate binds the views, reads the target id from the USER_ID extra and posts a profile
 * request. UserInfoHandler parses the reply into otherUser and calls updateUserInfo to fill the
 * views. Following is ignored until otherUser is loaded. After a successful follow request,
 * FollowHandler updates otherUser's fan count and follow flag in place, so the next tap sends the
 * opposite action. Actions that need a login open LoginActivity when there is no current user.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Message;
import com.calvotro.xhb.focusapp.model.OtherUserInfo;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class OtherUserInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key that callers set to the target user's id; if it is absent, userId stays
	 * null.
	 */
	public static final String USER_ID="userId";
	private String userId;//用户id
	private TextView followCountTxt;
	private TextView fanCountTxt;
	private TextView nicknameTxt;//昵称
	private TextView introduceTxt;//介绍
	/**
	 * Set only by a successful profile response and null until then, which is why onClick checks
	 * it before following.
	 */
	private OtherUserInfo otherUser;
	private ImageView avatar;//头像
	private Button followBtn;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private DisplayImageOptions.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_info);
		
		// Views must be bound before loadData, because the response handler writes into them.
		initView();//初始化控件
		
		// 取得用户id
		Intent intent = getIntent();
		userId = intent.getStringExtra(USER_ID);
		
		//加载数据
		loadData();
	}
	
	public void initView(){
		followCountTxt=(TextView)findViewById(R.id.followCountTxt);// 关注数量
		fanCountTxt=(TextView)findViewById(R.id.fanCountTxt);// 粉丝数量
		nicknameTxt=(TextView)findViewById(R.id.nicknameTxt);//昵称
		introduceTxt=(TextView)findViewById(R.id.introduceTxt);//介绍
		avatar=(ImageView)findViewById(R.id.avatar);
		findViewById(R.id.contactBtn).setOnClickListener(this);//私信
		followBtn=(Button)findViewById(R.id.followBtn);//关注
		followBtn.setOnClickListener(this);
	}
	
	private void updateUserInfo(){
		//头像
		// 创建一个DisplayImageOptions对象
		builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 内存缓存
				.cacheOnDisk(true) // 磁盘缓存
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer((int) (90 * getResources().getDisplayMetrics().density / 2)));
		
		// 创建一个DisplayImageOptions对象
		options = builder.build();
		
		// The avatar is loaded only when the files field holds a value; otherwise the layout's
		// default image stays.
		if(!TextUtils.isEmpty(otherUser.getFiles())){
			ImageLoader.getInstance().displayImage(otherUser.getFiles(), avatar, options); // 显示图片
		}
		//昵称
		String nickname=otherUser.getNickname();
			if(!TextUtils.isEmpty(nickname)){
				nicknameTxt.setText(nickname);
			}
		//介绍
		introduceTxt.setText(otherUser.getDescription());
		// 关注和粉丝
		followCountTxt.setText(""+otherUser.getGuanzhu());
		fanCountTxt.setText(""+otherUser.getFensi());
		// An isGuanzhu of -1 means not followed, so the button offers 关注; any other value shows
		// 取消关注.
		followBtn.setText(otherUser.getIsGuanzhu()==-1?"关注":"取消关注");

		// The article and post entries become clickable only after the profile data has arrived.
		findViewById(R.id.articleLayout).setOnClickListener(this);//文章
		findViewById(R.id.postLayout).setOnClickListener(this);//帖子
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.articleLayout://查看他的文章
			Intent intent=new Intent(context,OtherArticleActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		case R.id.postLayout://查看他的帖子
			intent=new Intent(context,MyPostActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		// Messaging requires a login; the nickname is attached only when the profile has loaded,
		// otherwise the chat gets just the uid.
		case R.id.contactBtn://私信
			if(MyApplication.getInstance().getCurrentUser()==null){
				startActivity(new Intent(context,LoginActivity.class));
			}else{
				Message message=new Message();
				message.setUid(userId);
				if(otherUser!=null){
					message.setNickname(otherUser.getNickname());
				}
				intent=new Intent(context,ChatActivity.class);
				intent.putExtra("message", message);
				startActivity(intent);
			}
			break;
		case R.id.followBtn:
			// 用户信息尚未加载
			if(otherUser==null){
				break;
			}
			// Type 1 asks to follow and type 2 to unfollow, chosen from the current flag.
			int type=otherUser.getIsGuanzhu()==-1? 1:2;
			follow((Button)v,userId,type);
			break;
		}
	}
	
	/**
	 * Sends the token and the target id as yid to FOLLOW; the request carries no type, which is
	 * passed only to the handler so it knows how to update the UI.
	 */
	private void follow(Button button,String userId,int type){
		User user=MyApplication.getInstance().getCurrentUser();
		if(user==null){
			startActivity(new Intent(context,LoginActivity.class));
			return;
		}
		HashMap<String,Object> params=new HashMap<String, Object>();
		params.put("token", user.getToken());
		params.put("yid", userId);
		HttpUtil.post(context, ActionURL.FOLLOW, params, new FollowHandler(button,type));
	}
	
private class FollowHandler extends HttpResponseHandler{
		private Button button;
		private int followStatus;//1表示关注，2表示取消关注
		public FollowHandler(Button button,int followStatus){
			this.button=button;
			this.followStatus=followStatus;
		}
		@Override
		public void onSuccess(String response) throws Exception{
			JSONObject jsonObject=new JSONObject(response);
			int status=jsonObject.optInt("status");
			String data=jsonObject.optString("data");
			if(status!=1){
				if(!TextUtils.isEmpty(data)){
					((BaseActivity) context).showToast(data);
				}
			}
			else{
				// On success the label switches to the opposite action and the fan count moves by
				// one: with followStatus 1 and 10 fans, the text becomes 11.
				String text=followStatus==1 ? "取消关注":"关注";
				int fensi=otherUser.getFensi();
				otherUser.setFensi(followStatus==1? ++fensi:--fensi);
				// 粉丝
				fanCountTxt.setText(otherUser.getFensi()+"");
				button.setText(text);
				// Negating the flag turns -1 into 1 and back, so the next onClick chooses the
				// opposite type.
				otherUser.setIsGuanzhu(-otherUser.getIsGuanzhu());
			}
		}
		@Override
		public void onFailure(Throwable e) {
			// This toast appears only when HttpUtil has not already shown one, and it names the
			// action that was attempted.
			if(!HttpUtil.hasShowErrorToast(e)){
				Toast.makeText(context, (followStatus==1 ? "关注":"取消关注")+"失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * The token is added only when someone is logged in, so logged-out viewers can still load the
	 * profile; page 1 with limit 20 is always sent.
	 */
	private void loadData(){
		HashMap<String,Object> args=new HashMap<String, Object>();
		User user=MyApplication.getInstance().getCurrentUser();
		if(user!=null){
			args.put("token", user.getToken());
		}
		args.put("yid", userId);
		args.put("limit",20);
		args.put("page", 1);
		HttpUtil.post(context, ActionURL.USRE_INFO_OTHER, args, new UserInfoHandler());
	}
	
	private class UserInfoHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jsonObject=new JSONObject(response);
			int status=jsonObject.optInt("status");
			String data=jsonObject.optString("data");
			if(status!=1){
				if(!TextUtils.isEmpty(data)){
					showToast(data);
				}
			}
			else{
				// JsonUtil converts the data string into an OtherUserInfo, and only then are the
				// views filled.
				otherUser=JsonUtil.toBean(data, OtherUserInfo.class);
				updateUserInfo();
			}
		}
		@Override
		public void onFailure(Throwable e) {
			if(!HttpUtil.hasShowErrorToast(e)){
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
