/*
 * Shows a full-screen splash image from the assets, initialises push, then after a configured
 * delay calls the switch endpoint on a worker thread and opens the main, login or web page based
 * on the reply. The reply is posted back through the shared Handler, so requestJump runs on the UI
 * thread, where toasts and starting activities are allowed.
 */
package com.hq.adsdk.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.io.IOException;

import org.json.JSONObject;

public class CheckAppIdActivity extends Activity {

	/**
	 * Created with the activity on the main thread, so it binds to the main looper and runs posted
	 * work on the UI thread.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		ImageView iv_splash = new ImageView(this);
		iv_splash.setScaleType(ImageView.ScaleType.FIT_XY);
		Drawable spflashD;
		try {
			spflashD = Drawable
					.createFromStream(getAssets()
							.open("hqxxxmainactivity_bg2.png"), null);
			iv_splash.setImageDrawable(spflashD);
			super.setContentView(iv_splash);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// GOTime is parsed as milliseconds; a non-numeric value throws out of onCreate.
		this.mHandler.postDelayed(new Runnable() {
			public void run() {
				// 在子线程里请求开关接口，回到主线程跳转
				new Thread() {
					public void run() {
						final String responseBody = URLConnectionTem.getHttp().getRequset("api/switch?appId="
								+ AllIntentUntil.APPID);
						mHandler.post(new Runnable() {
							public void run() {
								requestJump(responseBody);
							}
						});
					}
				}.start();
			}
		}, Integer.parseInt(AllIntentUntil.GOTime));
	}

	/**
	 * 根据开关接口的返回跳转到对应页面
	 */
	private void requestJump(String responseBody) {
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			// ReturnCode holds a JSON object, parsed again into headObject.
			String headJson = jsonObject.getString("ReturnCode");
			JSONObject headObject = new JSONObject(headJson);
			// A non-zero header code shows the message and keeps the splash open.
			if (!headObject.getString("Code").equals("0")) {
				Toast.makeText(this, headObject.getString("Message"),
						Toast.LENGTH_LONG).show();
			} else {
				String contentJson = jsonObject.getString("Content");
				JSONObject contentObject = new JSONObject(contentJson);
				// Only content codes 0, 1 and 2 navigate; any other code leaves this screen open.
				if (contentObject.getString("Code").equals("0")) {
					// 跳转到主页面
					AllIntentUntil.goMainActivity(this);
					this.finish();
				} else if (contentObject.getString("Code").equals("1")) {
					// 跳转到登录页面
					AllIntentUntil.goLoginActivity(this);
					this.finish();
				} else if (contentObject.getString("Code").equals("2")) {
					// 跳转到网页
					AllIntentUntil.goHqMWeb(this,
							contentObject.getString("Url"));
					this.finish();
				}

			}
		} catch (Exception e) {
			// Any failure, such as a null reply or a missing key, falls back to the main page.
			AllIntentUntil.goMainActivity(this);
			this.finish();
		}

	}
}
