/*
 * Shows the signed-in user's profile and routes taps to account screens. Each onResume reads the
 * current user from MyApplication into the user field and switches between the not-logged-in
 * layout and the profile layout. When a user exists, it fills the views through updateUserInfo and
 * posts a refresh request; RefreshHandler then replaces user, stores it back in MyApplication and
 * repaints the views. Click handling also reads the user field and sends taps to LoginActivity
 * while it is null, and back presses use a timed double-press exit.
 */
package com.calvotro.xhb.focusapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.my.FavoriteActivity;
import com.calvotro.xhb.focusapp.ui.my.FollowActivity;
import com.calvotro.xhb.focusapp.ui.my.MessageActivity;
import com.calvotro.xhb.focusapp.ui.my.MyArticleActivity;
import com.calvotro.xhb.focusapp.ui.my.MyGameActivity;
import com.calvotro.xhb.focusapp.ui.my.MyPostActivity;
import com.calvotro.xhb.focusapp.ui.my.SettingsActivity;
import com.calvotro.xhb.focusapp.ui.my.UserInfoActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MyActivity extends BaseActivity implements View.OnClickListener {
	private View notLoginLayout;
	private View myBaseInfoLayout;
	private TextView nicknameTxt;
	private TextView introduceTxt;
	private TextView followCountTxt;
	private TextView fanCountTxt;
	private TextView fanNoReadTxt;
	private TextView msgCountTxt;
	private ImageView avatar;
	/**
	 * Null while no one is logged in. It is set in onResume and replaced by RefreshHandler after a
	 * successful refresh.
	 */
	private User user;
	private long lastTime;
	/**
	 * Window in milliseconds within which a second back press exits the process.
	 */
	private int timeInterval = 2000;

	private DisplayImageOptions.Builder builder;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		setSwipeBackEnable(false);  //禁用滑动返回
		initView();
	}

	public void initView() {
		findViewById(R.id.settingsBtn).setOnClickListener(this);
		findViewById(R.id.msgBtn).setOnClickListener(this);
		findViewById(R.id.loginBtn).setOnClickListener(this);
		findViewById(R.id.avatarLayout).setOnClickListener(this);
		findViewById(R.id.followLayout).setOnClickListener(this);
		findViewById(R.id.fanLayout).setOnClickListener(this);

		findViewById(R.id.myArticleBtn).setOnClickListener(this);
		findViewById(R.id.myPostBtn).setOnClickListener(this);
		findViewById(R.id.favoriteLayout).setOnClickListener(this);
		findViewById(R.id.gameLayout).setOnClickListener(this);

		notLoginLayout = findViewById(R.id.notLoginLayout);
		// The whole not-logged-in panel is clickable and leads to the login screen, the same as
		// loginBtn.
		notLoginLayout.setOnClickListener(this);
		myBaseInfoLayout = findViewById(R.id.myBaseInfoLayout);
		avatar = (ImageView) findViewById(R.id.avatar);
		nicknameTxt = (TextView) findViewById(R.id.nicknameTxt);
		nicknameTxt.setOnClickListener(this);
		introduceTxt = (TextView) findViewById(R.id.introduceTxt);
		followCountTxt = (TextView) findViewById(R.id.followCountTxt);
		fanCountTxt = (TextView) findViewById(R.id.fanCountTxt);
		fanNoReadTxt = (TextView) findViewById(R.id.fanNoReadTxt);
		msgCountTxt = (TextView) findViewById(R.id.msgCountTxt);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notLoginLayout:
		case R.id.loginBtn:
			// Login and settings use the Intent overload directly, so they open even with no user.
			// The other screens go through the class overload, which checks for a login first.
			startActivity(new Intent(context, LoginActivity.class));
			break;
		case R.id.settingsBtn:
			startActivity(new Intent(context, SettingsActivity.class));
			break;
		case R.id.avatarLayout:
		case R.id.nicknameTxt:
			startActivity(UserInfoActivity.class);
			break;
		case R.id.fanLayout:
			// Fan and follow open the same FollowActivity and differ only in the type extra:
			// MY_FAN here, MY_FOLLOW below. The login check is repeated inline because these two
			// need an extra on the Intent.
			if (user == null) {
				startActivity(new Intent(context, LoginActivity.class));
			} else {
				Intent intent = new Intent(MyActivity.this, FollowActivity.class);
				intent.putExtra("type", FollowActivity.MY_FAN);
				startActivity(intent);
			}
			break;
		case R.id.followLayout:
			if (user == null) {
				startActivity(new Intent(context, LoginActivity.class));
			} else {
				Intent intent = new Intent(MyActivity.this, FollowActivity.class);
				intent.putExtra("type", FollowActivity.MY_FOLLOW);
				startActivity(intent);
			}
			break;
		case R.id.msgBtn:
			startActivity(MessageActivity.class);
			break;

		case R.id.myArticleBtn:
			startActivity(MyArticleActivity.class);
			break;
		case R.id.myPostBtn:
			startActivity(MyPostActivity.class);
			break;
		case R.id.favoriteLayout:
			startActivity(FavoriteActivity.class);
			break;
		case R.id.gameLayout:
			startActivity(MyGameActivity.class);
			break;
		}
	}

	/**
	 * Login gate: with no user, it opens LoginActivity instead of the requested screen.
	 */
	private void startActivity(Class<?> clazz) {
		if (user == null) {
			startActivity(new Intent(context, LoginActivity.class));
		} else {
			startActivity(new Intent(MyActivity.this, clazz));
		}
	}

	/**
	 * Needs a non-null user. It is called only from onResume, after the null check, and from
	 * RefreshHandler, after user is replaced.
	 */
	private void updateUserInfo() {
		// 90dp avatar, corner radius is half of it
		int smallCircle = (int) (getResources().getDisplayMetrics().density * 90.0F / 2.0F);
		builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
		RoundedBitmapDisplayer roundedBitmapDisplayer = new RoundedBitmapDisplayer(smallCircle);
		builder.displayer(roundedBitmapDisplayer);
		options = builder.build();

		String files = user.getFiles();
		if (!TextUtils.isEmpty(files)) {
			ImageLoader.getInstance().displayImage(files, avatar, options);
		}

		String nickname = user.getNickname();
		if (!TextUtils.isEmpty(nickname)) {
			// An empty nickname leaves the previous text in place rather than clearing it.
			nicknameTxt.setText(nickname);
		}
		String description = user.getDescription();
		if (TextUtils.isEmpty(description)) {
			// GONE removes the line from the layout, so the space collapses when there is no
			// description.
			introduceTxt.setVisibility(View.GONE);
		} else {
			introduceTxt.setVisibility(View.VISIBLE);
			introduceTxt.setText(description);
		}

		followCountTxt.setText(user.getGuanzhu() + "");
		fanCountTxt.setText(user.getFensi() + "");

		int noReadFensi = user.getNoReadFensi();
		// Unread badges use INVISIBLE at zero, so they keep their space and the row does not
		// shift. The text is set either way.
		fanNoReadTxt.setVisibility(noReadFensi == 0 ? View.INVISIBLE : View.VISIBLE);
		fanNoReadTxt.setText(noReadFensi + "");

		int noReadxiaoxi = user.getNoReadxiaoxi();
		msgCountTxt.setVisibility(noReadxiaoxi == 0 ? View.INVISIBLE : View.VISIBLE);
		msgCountTxt.setText(noReadxiaoxi + "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = MyApplication.getInstance().getCurrentUser();
		// refreshData reads user.getToken, so it runs only inside this branch.
		if (user != null) {
			notLoginLayout.setVisibility(View.GONE);
			myBaseInfoLayout.setVisibility(View.VISIBLE);
			updateUserInfo();
			refreshData();
		} else {
			notLoginLayout.setVisibility(View.VISIBLE);
			myBaseInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新个人信息
	 */
	private void refreshData() {
		String url = ActionURL.USER_REFRESH;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());

		// The response arrives in RefreshHandler. Until then, the views show the cached user
		// painted above.
		HttpUtil.post(context, url, params, new RefreshHandler());
	}

	/**
	 * 刷新信息请求处理Handler
	 */
	private class RefreshHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String responseString) throws Exception {
			JSONObject json = new JSONObject(responseString);
			int status = json.optInt("status");
			String data = json.optString("data");

			if (status == 1) {
				// The old token is kept because the refreshed record may come back without one. If
				// it does, the old token is copied onto the new user so later refreshes can still
				// send it.
				String token = user.getToken();
				user = JsonUtil.toBean(data, User.class);
				if (TextUtils.isEmpty(user.getToken())) {
					user.setToken(token);
				}
				// Storing the user in MyApplication makes the next onResume start from the
				// refreshed data.
				MyApplication.getInstance().setUser(user);
				updateUserInfo();
			} else {
				// On any status other than 1, the data field is treated as a message and shown
				// only when it is non-empty.
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic toast appears only when HttpUtil.hasShowErrorToast returns false for
			// this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Same double-press rule as MainColumnActivity, using timeInterval. Example: presses at
		// 5,000 and 6,200 ms differ by 1,200 < 2000, so the second one exits.
		if (currentTime - lastTime < timeInterval) {
			System.exit(0);
		} else {
			lastTime = currentTime;
			showToast("再按一次退出" + getString(R.string.app_name));
		}
	}
}
