/*
 * Loads one non-paged list of Method items from the GONG_LUE_CATEGORY endpoint and shows it, with
 * the same loading, fail and empty overlays used elsewhere in this package. Both pull gestures are
 * disabled, so onCreate and the overlay retries are the only things that call loadData. Tapping a
 * row passes the whole Method object to MethodDetailActivity.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.Method;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MethodActivity extends BaseActivity implements View.OnClickListener{
	private XListView listView;
	private MethodAdapter adapter;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadingLayout;
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_method);
		setStateBarColor(0xff417eb7);
		initView();
		loadData();
	}

	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		listView = (XListView) findViewById(R.id.xListView1);
		// With refresh and load-more both off, no XListView listener is set and the whole list
		// comes from a single request.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter = new MethodAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MethodItemClickListener());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadData();
			break;
		}
	}
	
	public void loadData(){
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The id value 132 is sent as a fixed category parameter.
		params.put("id", 132);
		HttpUtil.post(context, ActionURL.GONG_LUE_CATEGORY, params, new MethodListHandler());
	}

	private class MethodListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("status");
			// Any status other than 1, including a missing one, is treated as empty data through
			// updateFailureState(false).
			if (status != 1) {
				updateFailureState(false);
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				List<Method> dataList = JsonUtil.toBeanList(
						json.getString("data"), new MethodListToken());
				if (listView.isRefreshing()
						|| listView.getCurrentPage() == 1)
					adapter.clear();
				if (dataList != null && dataList.size() != 0) {
					adapter.addAll(dataList);
				}
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

				if (adapter == null) {
					adapter = new MethodAdapter(context);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!listView.isShown())
					listView.setVisibility(View.VISIBLE);
				listView.update(true);
				mLoading = false;
			}
		}
		
		/**
		 * Shows the fail or empty overlay only when the adapter holds no rows. With rows present,
		 * both are hidden.
		 */
		private void updateFailureState(boolean failure){
			loadingLayout.setVisibility(View.GONE);
			if(!adapter.isEmpty()){
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				if(failure){
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				} else {
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			}
			listView.update(false);
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}

		class MethodListToken extends TypeToken<List<Method>> {
		}
	}

	class MethodItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int headerCount = listView.getHeaderViewsCount();
			// Removes the header offset before indexing the adapter. Only taps that land on header
			// views are excluded here.
			position -= headerCount;
			if(position > -1){
				Intent intent = new Intent(MethodActivity.this, MethodDetailActivity.class);
				// For this call to compile, Method must be Serializable or Parcelable.
				intent.putExtra("method", adapter.getItem(position));
				startActivity(intent);
			}
		}
	}
}
