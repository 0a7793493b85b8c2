/*
 * Collects email, nickname and password, validates them, and posts a registration request.
 * register calls checkInput, which copies the trimmed field values into instance fields and stops
 * with a toast at the first failing check. Only when every check passes are those fields sent.
 * RegisterHandler then either stores the returned user in MyApplication, sets RESULT_OK and
 * finishes, or shows the server's message.
 */
package com.calvotro.xhb.focusapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private EditText emailEdt;
	private EditText nicknameEdt;
	private EditText passwordEdt;
	private EditText passwordConfirmEdt;

	/**
	 * These fields are filled by checkInput and read by register, so checkInput must run first on
	 * each attempt.
	 */
	private String email;
	private String nickname;
	private String password;
	private String passwordConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	public void initView() {
		emailEdt = (EditText) findViewById(R.id.emailEdt);
		nicknameEdt = (EditText) findViewById(R.id.nicknameEdt);
		passwordEdt = (EditText) findViewById(R.id.passwordEdt);
		passwordConfirmEdt = (EditText) findViewById(R.id.passwordConfirmEdt);
	}

	public void register(View v) {
		if (checkInput()) {
			String url = ActionURL.REGISTER;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			// The nickname is sent under the key username.
			params.put("username", nickname);
			params.put("password", password);

			HttpUtil.post(context, url, params, new RegisterHandler(), "正在注册");
		}
	}

	/**
	 * 检查输入是否有效
	 */
	private boolean checkInput() {
		email = emailEdt.getText().toString().trim();
		nickname = nicknameEdt.getText().toString().trim();
		// Passwords are not trimmed, so leading or trailing spaces count toward the length and
		// must match the confirmation.
		password = passwordEdt.getText().toString();
		passwordConfirm = passwordConfirmEdt.getText().toString();

		if (TextUtils.isEmpty(email)) {
			Toast.makeText(context, "请输入邮箱", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")
				.matcher(email).matches()) {
			showToast("您输入的邮箱格式不正确");
			return false;
		}
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(context, "请输入昵称", Toast.LENGTH_LONG).show();
			return false;
		}
		// Example: a five-character password fails here, while six characters pass on to the
		// confirmation check.
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			Toast.makeText(context, "密码长度不能少于6位", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!password.equals(passwordConfirm)) {
			showToast("您两次输入的密码不一致");
			return false;
		}

		return true;
	}

	/**
	 * 注册请求处理Handler
	 */
	private class RegisterHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String responseString) throws Exception {
			JSONObject json = new JSONObject(responseString);
			int status = json.optInt("status");
			String data = json.optString("data");

			if (status == 1) {
				// 注册成功
				MyApplication.getInstance().setUser(JsonUtil.toBean(data, User.class));
				Toast.makeText(context, "注册成功", Toast.LENGTH_LONG).show();
				// RESULT_OK lets a screen that started this one for a result see that registration
				// succeeded.
				setResult(RESULT_OK);
				finish();
			} else {
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "注册失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
