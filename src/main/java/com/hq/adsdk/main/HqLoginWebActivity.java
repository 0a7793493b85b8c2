/*
 * Shows the login page built from the base URL and app id.
 */
package com.hq.adsdk.main;

/**
 * 开关服务器上的登录页（替身：只显示该网页）
 */
public class HqLoginWebActivity extends HqMWeb {

	@Override
	protected String getUrl() {
		return URLConnectionTem.BASE_URL + "login?appId=" + AllIntentUntil.APPID;
	}
}
