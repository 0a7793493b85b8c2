/*
 * Login screen offering email and password login, registration and third-party sign-in. Email
 * login checks both fields and posts them. Third-party sign-in posts the platform's authorization
 * map together with the platform name. Both replies go to LoginHandler, which stores the returned
 * User in MyApplication, sets RESULT_OK and closes the screen. A successful registration started
 * from here also ends this screen with RESULT_OK.
 */
package com.calvotro.xhb.focusapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.util.thirdLogin.OnLoginListener;
import com.calvotro.xhb.focusapp.util.thirdLogin.ThirdLogin;
import com.calvotro.xhb.focusapp.util.thirdLogin.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnLoginListener {
	/**
	 * Request code that onActivityResult matches to recognise a return from RegisterActivity.
	 */
	private static final int REQUEST_REGISTER = 1;

	private EditText emailEdt;
	private EditText passwordEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		emailEdt = (EditText) findViewById(R.id.emailEdt);
		passwordEdt = (EditText) findViewById(R.id.passwordEdt);
		findViewById(R.id.loginBtn).setOnClickListener(this);
		findViewById(R.id.registerBtn).setOnClickListener(this);
		findViewById(R.id.thirdLoginBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			login();
			break;
		case R.id.registerBtn:
			startActivityForResult(new Intent(context, RegisterActivity.class), REQUEST_REGISTER);
			break;
		case R.id.thirdLoginBtn:
			ThirdLogin thirdLogin = new ThirdLogin(context);
			thirdLogin.setOnLoginListener(this);
			thirdLogin.show(context);
			break;
		}
	}

	private void login() {
		// The email is trimmed but the password is sent exactly as typed, so spaces stay part of
		// it.
		String email = emailEdt.getText().toString().trim();
		String password = passwordEdt.getText().toString();
		if (TextUtils.isEmpty(email)) {
			showToast("请输入邮箱");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
			return;
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put("email", email);
		params.put("password", password);
		HttpUtil.post(context, ActionURL.LOGIN, params, new LoginHandler(), "正在登录");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功后已保存用户，直接返回
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			// Passes RESULT_OK on to this screen's caller, so a registration looks the same to it
			// as a login.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onSignUp(UserInfo user) {
		// Returns false for every user and does nothing with the user info.
		return false;
	}

	/**
	 * 第三方授权成功，用授权信息登录
	 */
	@Override
	public boolean onSignin(String platformName, HashMap<String, Object> res) {
		// Works on a copy, so adding platform does not change the caller's map.
		HashMap<String, Object> params = new HashMap<>(res);
		params.put("platform", platformName);
		HttpUtil.post(context, ActionURL.USER_OAUTH, params, new LoginHandler(), "正在登录");
		return true;
	}

	/**
	 * 登录请求处理Handler
	 */
	private class LoginHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			String data = json.optString("data");
			// Status 1 means success, and data then holds the user JSON. Any other status toasts
			// data when it is not empty and keeps the screen open.
			if (json.optInt("status") == 1) {
				// The user is stored app-wide before finish, so the caller can read it when
				// RESULT_OK arrives.
				MyApplication.getInstance().setUser(JsonUtil.toBean(data, User.class));
				showToast("登录成功");
				setResult(RESULT_OK);
				finish();
			} else if (!TextUtils.isEmpty(data)) {
				showToast(data);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Shows the generic message only when HttpUtil has not already toasted this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				showToast("登录失败");
			}
		}
	}
}
