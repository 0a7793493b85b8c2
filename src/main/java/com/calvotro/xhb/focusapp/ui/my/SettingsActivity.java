/*
 * Runs the settings screen. initData loads three saved on/off flags into their toggles, shows the
 * image loader's disk cache size in megabytes, and shows the logout row only when a user is logged
 * in. onClick sends each tap to one action: flip and save a toggle, clear the cache after a
 * confirm dialog, open the store page, open feedback (or login when no user), or log out. Logout
 * posts the token and then, whatever the server answers, drops the local user and closes the
 * screen.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.memberCenter.FeedbackActivity;
import com.calvotro.xhb.focusapp.util.L;
import com.calvotro.xhb.focusapp.util.PreferencesConfig;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.CustomDialog;
import com.calvotro.xhb.focusapp.view.ToggleButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Each toggle mirrors one preference key ("everyDayNotify", "font_big", "flow_state") and is
	 * written back on every flip.
	 */
	private ToggleButton notificationBtn, flowBtn,fontBtn;
	private PreferencesConfig preferencesConfig;
	private TextView clearTxt;
	/**
	 * Set in initData. Both the size label and ClearCacheListener read it, so initData must run
	 * before any clear.
	 */
	private File directory;
	/**
	 * A snapshot taken once in initData; startActivity(Class) decides between login and the target
	 * from it.
	 */
	private User user;
	private View logoutLayout,logoutLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// initView must come first, because initData sets states and text on the views that
		// initView looks up.
		initView();
		initData();
	}
	private void initView() {
		// Each layout and its button share a case in onClick, so tapping either one flips the same
		// toggle. notificationBtn and flowBtn get their listeners below.
		int[] ids = new int[]{R.id.notificationLayout,R.id.clearLayout,R.id.fontLayout,R.id.fontBtn,
				R.id.flowLayout,R.id.feedbackLayout, R.id.sendLayout,R.id.logoutLayout};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		fontBtn = (ToggleButton) findViewById(R.id.fontBtn);
		notificationBtn = (ToggleButton) findViewById(R.id.notificationBtn);
		notificationBtn.setOnClickListener(this);
		flowBtn = (ToggleButton) findViewById(R.id.flowBtn);
		flowBtn.setOnClickListener(this);
		clearTxt = (TextView) findViewById(R.id.clearTxt);
		logoutLayout = findViewById(R.id.logoutLayout);
		logoutLine = findViewById(R.id.logoutLine);
	}

	private void initData() {
		preferencesConfig = new PreferencesConfig(context);
		// Only the notification flag has an explicit default of true, so daily notifications start
		// enabled on a fresh install.
		notificationBtn.setChecked(preferencesConfig.getBool("everyDayNotify",true));
		fontBtn.setChecked(preferencesConfig.getBool("font_big"));
		flowBtn.setChecked(preferencesConfig.getBool("flow_state"));
		directory = ImageLoader.getInstance().getDiskCache().getDirectory();
		// Bytes are divided twice by 1024. For example, 3145728 bytes gives 3.0, which is shown as
		// "3.00M".
		clearTxt.setText(new DecimalFormat("0.00").format(((float) getDirLength(directory) / 1024.0f / 1024.0f)) + "M");
		user = MyApplication.getInstance().getCurrentUser();
		// The row and its divider line are hidden or shown together, so no stray separator remains
		// when logged out.
		logoutLayout.setVisibility(user==null?View.GONE:View.VISIBLE);
		logoutLine.setVisibility(user==null?View.GONE:View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearLayout:
			new CustomDialog(context).setMsg("确定要清除缓存吗？")
					.setPositiveButton("确定", new ClearCacheListener())
					.setNegativeButton("取消", null).show();
			break;
		case R.id.feedbackLayout:
			startActivity(FeedbackActivity.class);
			break;
		case R.id.notificationLayout:
		case R.id.notificationBtn:
			// The toggle flips first and the new state is read back, so the saved value and the
			// push call (resume when on, stop when off) always match what is shown.
			notificationBtn.toggle();
			boolean everyDayNotify = notificationBtn.isChecked();
			preferencesConfig.setBool("everyDayNotify",everyDayNotify);
			if(everyDayNotify){
				JPushInterface.resumePush(this);
			}else {
				JPushInterface.stopPush(this);
			}
			break;
		case R.id.fontLayout:
		case R.id.fontBtn:
			fontBtn.toggle();
			preferencesConfig.setBool("font_big", fontBtn.isChecked());
			break;
		case R.id.flowLayout:
		case R.id.flowBtn:
			flowBtn.toggle();
			preferencesConfig.setBool("flow_state", flowBtn.isChecked());
			break;
			
		case R.id.sendLayout:
			try {
				// Opens the app's own store page through the market scheme. Any Throwable, such as
				// having no app for that scheme, becomes a toast and a log entry instead of a
				// crash.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(marketIntent);
			} catch (Throwable t) {
				showToast("请安装Android市场APP");
				L.e(t);
			}
			
			break;
		case R.id.logoutLayout:
			// Reads the live user rather than the field, so the dialog is only offered while a
			// session exists.
			if( MyApplication.getInstance().getCurrentUser()==null){
				showToast("您尚未登录");
				return;
			}
			new CustomDialog(context).setMsg("确定要退出账号吗？")
					.setPositiveButton("确定", new LogoutListener())
					.setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}
	/**
	 * Routes to LoginActivity when no user was captured at startup, otherwise to the requested
	 * screen.
	 */
	private void startActivity(Class<?> cls) {
		if (user == null) {
			startActivity(new Intent(context, LoginActivity.class));
		} else {
			startActivity(new Intent(this, cls));
		}
	}
	
	/**
	 * 获取目录长度
	 */
	private long getDirLength(File dir) {
		long result = 0;
		File[] listFiles = dir.listFiles();
		// listFiles returns null when the path is not a readable directory, and that case counts
		// as zero bytes.
		if (listFiles == null || listFiles.length == 0)
			return 0;
		for (File f : listFiles) {
			if (f.isFile()) {
				result += f.length();
			} else {
				result += getDirLength(f);
			}
		}
		return result;
	}

	/**
	 * Depth first: files are deleted, subdirectories are recursed, and then the path itself is
	 * deleted. Clearing the cache therefore removes the cache directory too, and a later size
	 * check on it returns 0.
	 */
	private void clearDir(File path) {
		File[] listFiles = path.listFiles();
		if (listFiles != null && listFiles.length != 0) {
			for (File f : listFiles) {
				if (f.isFile()) {
					f.delete();
				} else {
					clearDir(f);
				}
			}
		}
		path.delete();
	}

	class LogoutListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
				logout();
		}
	}

	private void logout(){
		Map<String, Object> params = new HashMap<String, Object>();
		// Assumes a current user. The only route here is the dialog shown after onClick's non-null
		// check.
		params.put("token", MyApplication.getInstance().getCurrentUser().getToken());
		HttpUtil.post(context, ActionURL.LOGOUT, params,new LogoutHandler(),"正在退出登录");
	}

	private class LogoutHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String data) throws Exception {
			// Success and failure do the same thing, so the local session always ends even if the
			// server call fails.
			clearData();
			finish();

		}

		@Override
		public void onFailure(Throwable e) {
			clearData();
			finish();
		}

		private void clearData(){
			MyApplication.getInstance().setUser(null);
			logoutLayout.setVisibility(View.GONE);
			logoutLine.setVisibility(View.GONE);
		}
	}

	class ClearCacheListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			clearDir(directory);
			// Measured again after clearing rather than set to zero, so it reflects whatever could
			// not be deleted.
			clearTxt.setText(new DecimalFormat("0.00").format((float) getDirLength(directory) / 1024.0f / 1024.0f) + "M");
		}
	}
}
