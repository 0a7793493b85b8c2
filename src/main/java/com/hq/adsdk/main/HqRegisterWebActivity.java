/*
 * Shows the register page built from the base URL and app id.
 */
package com.hq.adsdk.main;

/**
 * 开关服务器上的注册页（替身：只显示该网页）
 */
public class HqRegisterWebActivity extends HqMWeb {

	@Override
	protected String getUrl() {
		return URLConnectionTem.BASE_URL + "register?appId=" + AllIntentUntil.APPID;
	}
}
