/*
 * Hosts two question-list tabs in a ViewPager, with two tab views kept in step with the current
 * page, plus buttons for asking, viewing own questions and viewing replies. Both tapping a tab and
 * swiping go through selectTag. Each resume fetches the current user's comment count into
 * commentNumTxt. When AskActivity returns RESULT_OK, the activity switches to the second tab and
 * refreshes the fragment that indicatorAdapter returns for it.
 */
package com.calvotro.xhb.focusapp.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.memberCenter.MyQuestionActivity;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class QuestionMainActivity extends BaseActivity implements View.OnClickListener {

	private View firstLayout, secondLayout;
	private TextView commentNumTxt;
	private ViewPager pager;
	private QuestionIndicatorAdapter indicatorAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_main);
		initView();
	}

	private void initView() {
		findViewById(R.id.addBtn).setOnClickListener(this);
		commentNumTxt = (TextView) findViewById(R.id.commentNumTxt);
		pager = (ViewPager) findViewById(R.id.pager);
		indicatorAdapter = new QuestionIndicatorAdapter(getSupportFragmentManager());
		pager.setAdapter(indicatorAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTag(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		firstLayout = findViewById(R.id.firstLayout);
		firstLayout.setOnClickListener(this);
		firstLayout.setSelected(true);
		secondLayout = findViewById(R.id.secondLayout);
		secondLayout.setOnClickListener(this);
		secondLayout.setSelected(false);
		findViewById(R.id.myQuestionBtn).setOnClickListener(this);
		findViewById(R.id.replyMeLayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addBtn:
			// Uses request code 0, but onActivityResult only checks the result code.
			startActivityForResult(new Intent(context, AskActivity.class), 0);
			overridePendingTransition(R.anim.sliding_from_bottom, R.anim.sliding_default);
			break;
		case R.id.firstLayout:
			selectTag(0);
			break;
		case R.id.secondLayout:
			selectTag(1);
			break;
		case R.id.replyMeLayout:
			startActivity(MyMessageActivity.class);
			break;
		case R.id.myQuestionBtn:
			startActivity(MyQuestionActivity.class);
			break;
		default:
			break;
		}
	}

	private void selectTag(int index) {
		// Index 0 selects the first tab; any other index selects the second.
		boolean tab1IsSelected = index == 0 ? true : false;
		firstLayout.setSelected(tab1IsSelected);
		secondLayout.setSelected(!tab1IsSelected);
		pager.setCurrentItem(index);
	}

	/**
	 * Without a current user, this opens LoginActivity instead of the requested screen. Both the
	 * reply and my-question buttons go through it.
	 */
	private void startActivity(Class<?> clas) {
		if(MyApplication.getInstance().getCurrentUser() == null){
			startActivity(new Intent(context, LoginActivity.class));
		}else{
			startActivity(new Intent(this, clas));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the count current after returning from other screens.
		loadCommentCount();
	}

	public void loadCommentCount() {
		User user = MyApplication.getInstance().getCurrentUser();
		// With no logged-in user, no request is sent and the count text stays as it was.
		if (user != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", user.getToken());
			HttpUtil.post(context, ActionURL.GET_MY_COMMENT_COUNT, params, new GetCommentCountHandler());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Tab 1 uses the new-questions URL in QuestionFragment, so that is where a just-posted
			// question would appear.
			if (pager.getCurrentItem() == 0) {
				pager.setCurrentItem(1);
			}
			QuestionFragment fragment = (QuestionFragment) indicatorAdapter.getItem(1);
			fragment.refresh();
		}
	}

	private class GetCommentCountHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jObject = new JSONObject(response);
			int status = jObject.optInt("status");
			// data is read as a string and parsed again; any status other than 1 leaves the count
			// unchanged.
			String data = jObject.optString("data");
			if (status == 1) {
				JSONObject dataObject = new JSONObject(data);
				int total = dataObject.getInt("total");
				commentNumTxt.setText(total + "");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A toast is shown only if HttpUtil has not already shown one for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
