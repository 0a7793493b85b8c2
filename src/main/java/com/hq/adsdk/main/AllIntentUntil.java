package com.hq.adsdk.main;

import android.content.Context;
import android.content.Intent;

public class AllIntentUntil {
	public static String APPID = "YOUR_APP_ID";
	public static String GOTime = "1100";
	public static String TOMainActivity = "com.calvotro.xhb.focusapp.ui.MainActivity";
	public static String TOLoginActivity = "com.hq.adsdk.main.HqLoginWebActivity";
	public static String TORegisterActivity = "com.hq.adsdk.main.HqRegisterWebActivity";
	public static String TOdefType = "drawable";
	public static String TOHqMWeb = "com.hq.adsdk.main.HqMWeb";

	public static void goRegisterActivity(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, TORegisterActivity);
		context.startActivity(intent);
	}

	public static void goMainActivity(Context context) {
		Intent intent = new Intent(); 
		intent.setClassName(context, TOMainActivity);
		context.startActivity(intent);
	}

	public static void goHqMWeb(Context context, String url) {
		Intent intent = new Intent();
		intent.setClassName(context, TOHqMWeb);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	public static void goLoginActivity(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, TOLoginActivity);
		context.startActivity(intent);
	}
}
