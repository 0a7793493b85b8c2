/*
 * A search screen where the user types a keyword or taps a hot or history chip. Each search opens
 * SearchResultActivity and moves the keyword to the front of a history list of at most 10 entries,
 * which is saved as JSON in preferences under KEY_WORD. Hot keywords are fetched from the server
 * once, in onCreate, and shown as chips in hotLayout. History chips are rebuilt from preferences
 * in onResume, so returning from the result screen shows the updated history.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.InputMethodUtil;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.PreferencesConfig;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Preferences key for the saved history; it has the same text as
	 * SearchResultActivity.KEY_WORD, but here it names stored data, not an intent extra.
	 */
	public static final String KEY_WORD = "keyWord";
	private FlowLayout hotLayout;
	private FlowLayout historyLayout;
	private EditText searchEdt;
	private float density;
	/**
	 * In-memory history, newest first; onResume replaces it with the list parsed from preferences.
	 */
	private List<String> historyList = new ArrayList<String>();
	private PreferencesConfig preferencesConfig;
	private InputMethodUtil inputMethodUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Scale factor that generateItemButton uses to turn dp sizes into pixels.
		density = getResources().getDisplayMetrics().density;
		preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
		initView();
		loadHotKeyWord();
		// Created after initView because it needs the searchEdt found there.
		inputMethodUtil = new InputMethodUtil(context,searchEdt);
	}

	/**
	 * 初始化界面元素
	 */
	public void initView() {
		historyLayout = (FlowLayout) findViewById(R.id.historyLayout);
		hotLayout = (FlowLayout) findViewById(R.id.hotLayout);
		searchEdt = (EditText) findViewById(R.id.searchEdt);
		searchEdt.requestFocus();
		searchEdt.requestFocusFromTouch();
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled; returning false leaves the action unmarked as
				// handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Trimmed, so input made only of spaces counts as empty and shows the toast
					// instead of searching.
					String keyWord = searchEdt.getText().toString().trim();
					if (TextUtils.isEmpty(keyWord)) {
						Toast.makeText(context, "请输入关键字", Toast.LENGTH_SHORT).show();
					} else {
						searchKeyWord(keyWord);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Opens the result screen first, then updates history; the history chips are not redrawn here
	 * but in onResume when the user comes back.
	 */
	private void searchKeyWord(String keyWord) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra(SearchResultActivity.KEY_WORD, keyWord);
		context.startActivity(intent);
		// Removing before inserting keeps entries unique. Example: [a,b,c] and a search for b
		// gives [a,c], then [b,a,c].
		historyList.remove(keyWord);
		historyList.add(0, keyWord);
		// Only one entry can be added per call, so dropping one tail item is enough: 10 entries
		// plus a new keyword makes 11, and the oldest is removed.
		if (historyList.size() > 10) {
			historyList.remove(historyList.size() - 1);
		}
		// The whole list is rewritten on each search; onResume reads it back.
		preferencesConfig.setString(KEY_WORD, JSON.toJSONString(historyList));
	}

	@Override
	public void onClick(View v) {
		// There are no cases, so every click reaches default and does nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}

	public void loadHotKeyWord() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The request sends an empty parameter map.
		HttpUtil.post(context, ActionURL.HOT_KEYWORDS, map, new HotKeyWordHandler());
	}

	private class HotKeyWordHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject dataObject = new JSONObject(response);
			int status = dataObject.optInt("status");
			String data = dataObject.optString("data");
			// Status 1 means data is a JSON array of keyword strings; any other status treats data
			// as a message to show.
			if (status == 1) {
				String[] hotKeyWordArray = JsonUtil.toBean(data, String[].class);
				List<String> hotList = new ArrayList<String>();
				for (String str : hotKeyWordArray) {
					hotList.add(str);
				}
				// Chips are added in server order and appended without clearing hotLayout.
				for (String str : hotList) {
					hotLayout.addView(generateItemButton(str));
				}
			} else if (!TextUtils.isEmpty(data)) {
				((BaseActivity) context).showToast(data);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Shows its own toast only when HttpUtil has not already shown one for this error.
			if (false == HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 生成条目分类按钮控件
	 * 
	 * @param text
	 *            按钮上显示的文本
	 * @return 创建的分类按钮实例
	 */
	private TextView generateItemButton(String text) {
		TextView textView = new TextView(context);
		textView.setTextSize(14);
		textView.setTextColor(Color.WHITE);
		// Example with density 2.0: padding is 20px, height is 52px and each margin is 14px.
		int leftRightPadding = (int) (10 * density);
		textView.setPadding(leftRightPadding, 0, leftRightPadding, 0);
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int) (26 * density));
		int margin = (int) (7 * density);
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.topMargin = margin;
		layoutParams.bottomMargin = margin;
		textView.setLayoutParams(layoutParams);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.circle_hot_btn_sel);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the chip's displayed text untrimmed and follows the same path as a typed
				// search.
				String keyWord = ((TextView) v).getText().toString();
				searchKeyWord(keyWord);
			}
		});
		return textView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String keyWords = preferencesConfig.getString(KEY_WORD);
		// An empty stored value leaves both historyList and the layout as they are.
		if (!TextUtils.isEmpty(keyWords)) {
			historyList = JSON.parseArray(keyWords, String.class);
			historyLayout.removeAllViews();
			// If parsing yields null, the layout is already cleared and the list is reset to empty
			// so later searches can add to it.
			if (historyList != null) {
				for (String str : historyList) {
					historyLayout.addView(generateItemButton(str));
				}
			} else {
				historyList = new ArrayList<String>();
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is first given to inputMethodUtil, and its result is ignored before normal
		// dispatch.
		inputMethodUtil.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
