/*
 * Builds the app's side menu from the left_menu layout and turns its taps into activity launches.
 * A fixed set of menu buttons each opens a screen through onClick. A search area switches between
 * a label and an edit box, and the search action opens SearchResultActivity with a "keyword"
 * extra. On construction it also posts a request for hot keywords, and each keyword returned
 * becomes a button in flowLayout that runs the same keyword search when tapped.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.main.SearchResultActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LeftMenuLayout extends LinearLayout implements View.OnClickListener {
	private Context context;
	private FlowLayout flowLayout;
	private View searchTxt;
	private EditText searchEdt;
	
	/**
	 * Field initializers run after the LinearLayout super constructor returns, so resources can be
	 * read here and density is ready before initView. It converts dp to pixels, e.g. at density
	 * 2.0, 7dp becomes 14px.
	 */
	private float density = getResources().getDisplayMetrics().density;

	public LeftMenuLayout(Context context) {
		super(context);
		this.context = context;
		initView(context);
		// Runs after initView because the response handler adds buttons to flowLayout, which must
		// already have been looked up.
		getHotKeyWord();
	}

	private void initView(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.left_menu, this);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout1);
		findViewById(R.id.searchLayout).setOnClickListener(this);
		searchTxt = findViewById(R.id.searchTxt);
		searchEdt = (EditText) findViewById(R.id.searchEdt);
		// Keeps the label and the edit box exclusive, so only one of them shows, whichever way
		// focus moves.
		searchEdt.setOnFocusChangeListener(new SearchFocusListener());
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is handled. Returning false still lets the framework
				// apply its default handling of the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = searchEdt.getText().toString().trim();
					// The text is trimmed first, so whitespace-only input counts as empty and
					// shows a toast instead of starting a search.
					if (TextUtils.isEmpty(keyword)) {
						Toast.makeText(context, "请输入关键字", Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent(context,
								SearchResultActivity.class);
						intent.putExtra("keyword", keyword);
						context.startActivity(intent);
					}
				}
				return false;
			}
		});
		// Each id must exist in left_menu, or findViewById returns null and the listener call
		// throws. An id also needs a matching case in onClick to do anything.
		int btnIds[] = {R.id.videoBtn, R.id.articleBtn, R.id.chartBtn, R.id.customerBtn, R.id.picBtn, 
				R.id.hotBtn, R.id.methodBtn, R.id.rankListBtn, R.id.mediuBtn, R.id.translateBtn, 
				R.id.columnBtn, R.id.featureBtn, R.id.gameBtn, R.id.aboutUsBtn};
		for (int id : btnIds) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Builds one hot-keyword chip with 7dp margins and 9dp by 3dp padding, each cast down to an
	 * int. For example, density 1.5 gives 10px margins and 13px by 4px padding.
	 */
	private Button generateItemButton(String txt) {
		Button btn = new Button(context);
		btn.setTextSize(12);
		btn.setTextColor(Color.WHITE);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (7 * density);
		lp.rightMargin = (int) (7 * density);
		lp.topMargin = (int) (7 * density);
		lp.bottomMargin = (int)(7 * density);
		btn.setLayoutParams(lp);
		btn.setText(txt);
		btn.setGravity(Gravity.CENTER);
		int ph = (int) (9 * density);
		int pv = (int) (3 * density);
		btn.setPadding(ph, pv, ph, pv);
		btn.setBackgroundResource(R.drawable.left_menu_hot_btn_sel);
		// A fresh listener per button reads that button's own text as the search keyword.
		btn.setOnClickListener(new ItemButtonClickListener());
		return btn;
	}

	@Override
	public void onClick(View v) {
		// Any view id without a case below is ignored.
		switch (v.getId()) {
		case R.id.videoBtn:
			startActivity(VideoActivity.class);
			break;
		case R.id.articleBtn:
			startActivity(LongArticleActivity.class);
			break;
		case R.id.chartBtn:
			startActivity(PersonActivity.class);
			break;
		case R.id.customerBtn:
			startActivity(RecommendedActivity.class);
			break;
		case R.id.picBtn:
			startActivity(PicActivity.class);
			break;
		case R.id.hotBtn:
			startActivity(HotActivity.class);
			break;
		case R.id.methodBtn:
			startActivity(MethodActivity.class);
			break;
		case R.id.rankListBtn:
			startActivity(RankingActivity.class);
			break;
		case R.id.mediuBtn:
			startActivity(FriendsActivity.class);
			break;
		case R.id.translateBtn:
			startActivity(TranslatorActivity.class);
			break;
		case R.id.columnBtn:
			startActivity(ColumnActivity.class);
			break;
		case R.id.featureBtn:
			startActivity(FeatureActivity.class);
			break;
		case R.id.gameBtn:
			startActivity(GameActivity.class);
			break;
		case R.id.aboutUsBtn:
			startActivity(AboutActivity.class);
			break;
		// Only swaps visibility. Focus is not requested here, so SearchFocusListener runs only
		// when the edit box actually gains focus.
		case R.id.searchLayout:
			searchEdt.setVisibility(View.VISIBLE);
			searchTxt.setVisibility(View.GONE);
			break;
		}
	}
	
	private void startActivity(Class<?> cls){
		// Launches through the view's context with no extras.
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * Posts an empty parameter map. The keywords arrive asynchronously in HotKeyWordHandler.
	 */
	public void getHotKeyWord() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		HttpUtil.post(context, ActionURL.HOT_KEYWORDS,
				params, new HotKeyWordHandler());
	}

	/**
	 * Expects a JSON object with an integer "status" and a "data" field. Status 1 means data holds
	 * a JSON array of strings.
	 */
	private class HotKeyWordHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("status");
			String data = json.optString("data");
			// optInt gives 0 when status is absent, so a missing status takes this branch. Showing
			// the message casts the context, which must be a BaseActivity.
			if (status != 1) {
				if (!TextUtils.isEmpty(data))
					((BaseActivity) context).showToast(data);
			} else {
				// Buttons are appended to whatever flowLayout already holds, one per string in
				// server order. Nothing here clears flowLayout, so a second call to getHotKeyWord
				// adds a second set.
				String[] array = JsonUtil.toBean(data, String[].class);
				List<String> list = new ArrayList<String>();
				for (String item : array) {
					list.add(item);
				}
				for (String txt : list) {
					flowLayout.addView(generateItemButton(txt));
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic long toast appears only when HttpUtil has not already shown one for this
			// error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	class ItemButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only Button views are given this listener, so the cast holds for them.
			Button btn = (Button) v;
			String keyword = btn.getText().toString();
			Intent intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra("keyword", keyword);
			context.startActivity(intent);
		}
	}
	
	class SearchFocusListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			searchTxt.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
			searchEdt.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
		}
	}
}
