/*
 * Lets a signed-in user submit a question. submitQuestion first calls checkInput, which also fills
 * the user and content fields that the request map reads, so that check must run before the post.
 * The token and the text are posted to the publish endpoint. QuestionHandler reads the JSON reply:
 * on status 1 it sets RESULT_OK and closes the screen, and otherwise it shows the server's tip
 * when one is present.
 */
package com.calvotro.xhb.focusapp.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description 我要提问: 提交提问内容
 *
 */
public class AskActivity extends BaseActivity {
	private EditText contentEdt;
	private String content;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		initView();
	}
	
	public void initView(){
		contentEdt = (EditText) findViewById(R.id.contentEdt);
	}
	
	@Override
	public void onBack(View view) {
		// finish comes first, then overridePendingTransition sets the exit animation for this
		// close.
		finish();
		overridePendingTransition(R.anim.sliding_default, R.anim.sliding_from_top);
	}
	
	@Override
	public void onBackPressed() {
		// System back goes through onBack so it uses the same animation; the view argument is not
		// used, so null is fine.
		onBack(null);
	}
	
	/**
	 * 提交提问
	 */
	public void submitQuestion(View view){
		if(checkInput()){
			// This is reached only after checkInput returned true, so user is non-null and content
			// is non-empty.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("token", user.getToken());
			map.put("contents", content);
			String url = ActionURL.QUESTION_PUBLISH;
			HttpUtil.post(context, url, map, new QuestionHandler(),"提交问题中");
		}
	}
	
	/**
	 * 检查输入
	 */
	private boolean checkInput() {
		// The current user is read again on each submit, so a login made after this screen opened
		// takes effect. With no user, the login screen opens and the text is not checked.
		user = MyApplication.getInstance().getCurrentUser();
		if(user == null){
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			return false;
		}
		
		content = contentEdt.getText().toString();
		// isEmpty rejects only an empty string, so text made only of whitespace still passes.
		if(TextUtils.isEmpty(content)){
			Toast.makeText(context, "请输入提问内容", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/**
	 * 提交提问的响应处理
	 *
	 */
	private class QuestionHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String data) throws Exception {
			JSONObject jsonObject = new JSONObject(data);
			// optInt returns 0 when status is missing, so a reply without it counts as a failure;
			// optString returns "" when data is missing, so no toast is shown.
			int status = jsonObject.optInt("status");
			String tip = jsonObject.optString("data");
			//提交失败
			if(status != 1){
				if(!TextUtils.isEmpty(tip))
					showToast(tip);
				return;
			}
			else{
				showToast("提交成功");
				// RESULT_OK reports success to a caller that started this screen for a result.
				setResult(RESULT_OK);
				AskActivity.this.finish();
			}
		}

		@Override
		public void onFailure(Throwable e) {
			if(!HttpUtil.hasShowErrorToast(e))
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
		}
		
	}
}
