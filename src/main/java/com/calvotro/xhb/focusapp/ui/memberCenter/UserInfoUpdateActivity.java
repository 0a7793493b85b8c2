/*
 * Lets the signed-in user edit their profile. It shows the current avatar and nickname, lets the
 * user choose a new avatar through UserHead, then checks the nickname and description and posts
 * both with the user's token. On success only the nickname is written back to the stored user.
 * Picker results reach UserHead through onActivityResult.
 */
package com.calvotro.xhb.focusapp.ui.memberCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.L;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.util.imageSelector.UserHead;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoUpdateActivity extends BaseActivity implements View.OnClickListener{

	
	private DisplayImageOptions options;
	private DisplayImageOptions.Builder builder;
	
	private ImageView avatar;
	private EditText nicknameEdt;
	private EditText briefEdt;
	
	/**
	 * Created only when the avatar row is tapped; onActivityResult forwards results only once it
	 * exists.
	 */
	private UserHead mUserHead;
	
	
	/**
	 * Set by checkInput and read by submitUserInfo and UpdateHandler.onSuccess, so checkInput must
	 * run before either uses them.
	 */
	private String nickname;
	private String brief;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_update);
		initView();
		updateUserInfo();
	}
	public void initView(){
		avatar = (ImageView) findViewById(R.id.avatar);
		findViewById(R.id.userInfoLayout).setOnClickListener(this);		
		nicknameEdt = (EditText) findViewById(R.id.nicknameEdt);
		briefEdt = (EditText) findViewById(R.id.briefEdt);
		findViewById(R.id.saveDataBtn).setOnClickListener(this);
	}
	private void updateUserInfo(){
		User user = MyApplication.getInstance().getCurrentUser();
		if(user != null){		
			// Rounding radius is 80 × density / 2 pixels; at density 2.0 that is 80 px.
			builder = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer((int) (80 * getResources().getDisplayMetrics().density / 2)));
					options = builder.build();	
					// The avatar is loaded only when the user has an image address.
					if(!TextUtils.isEmpty(user.getFiles())){
				ImageLoader.getInstance().displayImage(user.getFiles(), avatar, options);
			}	
			
			// This local shadows the field, which stays unset until checkInput runs.
			String nickname = user.getNickname();
			if(!TextUtils.isEmpty(nickname)){
				nicknameEdt.setText(nickname);
			}
		
			
									
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userInfoLayout:
			mUserHead = new UserHead((Activity) context);
			mUserHead.setAvatar(avatar);
			mUserHead.imageChooseItem();
			break;
		case R.id.saveDataBtn:
			submitUserInfo();
			break;
		default:
			break;
		}
		
	}
	private void submitUserInfo(){
		if(checkInput()){
		Map<String, Object> params = new HashMap<String, Object>();
		// Assumes a signed-in user; getCurrentUser is not null-checked here.
		params.put("token", MyApplication.getInstance().getCurrentUser().getToken());
		params.put("nickname", nickname);
		params.put("description", brief);

		HttpUtil.post(context, ActionURL.UDPATE_USER_INFO, params, new UpdateHandler(),"");
		}
	}
	
	private boolean checkInput(){
		// The nickname is trimmed but the description is not, so a description of only spaces has
		// nonzero length and passes the emptiness check.
		nickname = nicknameEdt.getText().toString().trim();
		brief = briefEdt.getText().toString();
		if(TextUtils.isEmpty(nickname)){
			Toast.makeText(context, "请输入昵称", Toast.LENGTH_LONG).show();
			return false;
		}else {
			int count = nickname.length();
			L.i("count:" + count);
			// Length must be 2 to 16 characters inclusive: "ab" passes, while 1 or 17 characters
			// is rejected.
			if(count > 16 || count < 2){
				Toast.makeText(context, "昵称不能小2个字或者大于16个字", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		if(TextUtils.isEmpty(brief)){
			Toast.makeText(context, "请输入简介", Toast.LENGTH_LONG).show();
			return false;
		}else{
			int count = brief.length();
			L.i("brief count:" + count);
			// Descriptions over 100 characters are rejected; exactly 100 passes.
			if(count > 100){
				Toast.makeText(context, "简介不能大于100字", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	
	
	
	private class UpdateHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String result) throws Exception {
			JSONObject json = new JSONObject(result);
			int status = json.optInt("status");
			// On a non-success status, data carries the server's message, which is shown if not
			// empty.
			String data = json.optString("data");
			if(status==1){
				MyApplication myApp = MyApplication.getInstance();
							
				User user = myApp.getCurrentUser();
				// Only the nickname is copied into the stored user; the description is not kept
				// locally.
				user.setNickname(nickname);
				
				myApp.setUser(user);
				showToast("修改成功");
			}else{
				if(!TextUtils.isEmpty(data)){
					showToast(data);
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A toast shows only when HttpUtil reports it has not already shown one for this
			// error.
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
			}											
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results go to UserHead only when a pick was started from this screen.
		if(mUserHead!=null){
			mUserHead.onActivityResult(requestCode, resultCode, data);
		}
	}

}
