package com.calvotro.xhb.focusapp.ui.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.ChatMsg;
import com.calvotro.xhb.focusapp.model.ChatUserInfo;
import com.calvotro.xhb.focusapp.model.Message;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.L;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.UploadImage;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.LoadNullLayout;
import com.calvotro.xhb.focusapp.view.ReportDialog;
import com.calvotro.xhb.focusapp.view.chatListView.ChatListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatListView.IXListViewListener {
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_IMG = 2;
	public static final String MESSAGE = "message";
	private static final int MSG = 2342;
	private UploadImage uploadImage;
	private List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
	// 是否正在上拉刷新或者下拉加载更多
	private boolean mLoading;
	private String userId, token, nickname;
	private View loadFailLayout, loadingLayout, replyBtn;
	private LoadNullLayout loadNullLayout;
	private ChatListView listView;
	private ChatAdapter adapter;
	private EditText replyEdt;
	protected long delayMillis = 3 * 1000;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG) {
				// 定时拉取未读消息
				isNewestMsg = true;
				loadNoReadData();
				handler.sendEmptyMessageDelayed(MSG, delayMillis);
			}
		}

	};
	private boolean isNewestMsg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
		Serializable s = getIntent().getSerializableExtra(MESSAGE);
		if (s instanceof Message) {
			Message msg = (Message) s;
			userId = msg.getUid();
			nickname = msg.getNickname();
		}
		// Assumes a logged-in user is present on the application object; the token goes with every
		// request.
		token = MyApplication.getInstance().getCurrentUser().getToken();
		if (TextUtils.isEmpty(userId)) {
			showToast("用户不存在");
			finish();
		} else {

			loadFirstPageData();
			// Polling starts only when a user id was found; without one the activity finishes and
			// nothing is scheduled.
			handler.sendEmptyMessageDelayed(MSG, delayMillis);
		}
		uploadImage = new UploadImage(context, new UploadCallback());
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText(nickname);
	}

	class UploadCallback implements UploadImage.Callback {

		@Override
		public void onSuccess(String imageUrl) {
			L.i("onSuccess url:" + imageUrl);
			sendMsg(TYPE_IMG, imageUrl);
		}

	}

	public void initView() {
		replyEdt = (EditText) findViewById(R.id.replyEdt);
		replyEdt.addTextChangedListener(new ReplyTextWatcher());
		replyBtn = findViewById(R.id.replyBtn);
		replyBtn.setOnClickListener(this);
		findViewById(R.id.reportBtn).setOnClickListener(this);
		findViewById(R.id.cameraBtn).setOnClickListener(this);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
		loadNullLayout.setData("暂无聊天记录", null, null, null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		listView = (ChatListView) findViewById(R.id.xListView1);
		listView.setVisibility(View.GONE);
		adapter = new ChatAdapter(context);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	class ReplyTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			replyBtn.setEnabled(s.length() != 0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		case R.id.replyBtn:
			sendMsg(TYPE_TEXT, replyEdt.getText().toString());
			break;
		case R.id.reportBtn:
			ReportDialog dialog = new ReportDialog(context, userId);
			dialog.show();
			break;
		case R.id.cameraBtn:
			if (uploadImage != null) {
				uploadImage.showChooseDialog();
			}
			break;
		}
	}

	public void contentShare(View v) {

	}

	/**
	 * Resets paging to page 1 and hides the list behind the loading view until the response
	 * arrives.
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		listView.reset();
		listView.setCurrentPage(1);
		listView.setVisibility(View.GONE);
		loadData(listView.getCurrentPage());
	}

	/**
	 * Marks a load in progress so onLoadMore will not start a second request for the same page;
	 * both handler callbacks clear the flag.
	 */
	public void loadData(int pageIndex) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("yid", userId);
		params.put("token", token);
		params.put("page", pageIndex);
		params.put("limit", 20);
		String url = ActionURL.MESSAGE_HISTORY;
		HttpUtil.post(context, url, params, new ChatMsgListHandler());
	}

	public void loadNoReadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("yid", userId);
		params.put("token", token);
		String url = ActionURL.MESSAGE_NO_READ;
		HttpUtil.post(context, url, params, new NoReadListHandler());
	}

	/**
	 * 加载聊天记录
	 */
	private class ChatMsgListHandler extends HttpResponseHandler {

		/**
		 * Concrete TypeToken subclass so Gson can read the generic List<ChatMsg> type at runtime.
		 */
		class MsgListType extends TypeToken<List<ChatMsg>> {

		}

		class UserInfoListType extends TypeToken<List<ChatUserInfo>> {

		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject root = new JSONObject(content);
			int status = root.optInt("status");
			if (status != 1) {
				updateFailureState(false);
				mLoading = false;
				return;
			}
			loadFailLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			JSONObject data = root.optJSONObject("data");
			// Throws if "data" or "page" is missing; the exception leaves mLoading set, so further
			// onLoadMore calls are ignored.
			JSONObject page = data.getJSONObject("page");
			listView.setPageCount(page.getInt("pageTotal"));
			String json = data.getString("list");
			if (data.has("info")) {
				String info = data.getString("info");
				adapter.setUserInfo(JsonUtil.toBeanList(info, new UserInfoListType()));
			}
			final List<ChatMsg> msgList = JsonUtil.toBeanList(json, new MsgListType());
			if (msgList != null && msgList.size() != 0) {
				// Each page is inserted at index 0 one by one, so the page order is reversed and
				// older pages end up above what is already loaded.
				for (ChatMsg msg : msgList) {
					chatMsgList.add(0, msg);
				}
			}
			loadNullLayout.setVisibility(chatMsgList.size() == 0 ? View.VISIBLE : View.GONE);
			listView.update(true);
			if (!listView.isShown()) {
				listView.setVisibility(View.VISIBLE);
			}
			if (listView.getCurrentPage() == 1) {
				// Page 1 replaces the adapter contents and scrolls to the last row, unless a poll
				// has already run.
				adapter.clear();
				adapter.addAll(chatMsgList);
				adapter.notifyDataSetChanged();
				if (!isNewestMsg) {
					listView.setSelection(listView.getCount() - 1);
				}
			} else {
				// Later pages are swapped in after the list's scroll animation. Selecting row 2 +
				// size - 1 keeps the row that was on top before the older messages were inserted
				// in view.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						adapter.clear();
						adapter.addAll(chatMsgList);
						listView.setSelection(2 + msgList.size() - 1);
					}
				}, listView.getScrollDuration());
			}
			mLoading = false;
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}

		private void updateFailureState(boolean isFail) {
			loadingLayout.setVisibility(View.GONE);
			// If messages are already shown, a failed or empty page keeps them and hides both the
			// fail view and the empty view.
			if (!adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			} else if (isFail) {
				loadFailLayout.setVisibility(View.VISIBLE);
				loadNullLayout.setVisibility(View.GONE);
			} else {
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.VISIBLE);
			}
			listView.update(false);
		}

	}

	/**
	 * Appends unread messages to the end of the conversation. It leaves paging and the loading
	 * flag unchanged.
	 */
	private class NoReadListHandler extends HttpResponseHandler {

		class ChatMsgListType extends TypeToken<List<ChatMsg>> {

		}

		@Override
		public void onSuccess(String content) throws Exception {

			JSONObject root = new JSONObject(content);
			int status = root.optInt("status");
			// A non-success status is ignored without feedback, because this runs every few
			// seconds.
			if (status != 1) {
				return;
			}
			loadFailLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			JSONObject data = root.optJSONObject("data");
			int total = data.getInt("total");
			// Returns before touching the adapter when there is nothing new, so an idle poll does
			// not rebuild the list.
			if (total == 0) {
				return;
			}
			String json = data.getString("list");
			List<ChatMsg> msgList = JsonUtil.toBeanList(json, new ChatMsgListType());
			if (msgList != null && msgList.size() != 0) {
				for (ChatMsg msg : msgList) {
					chatMsgList.add(msg);
				}
			}
			adapter.clear();
			adapter.addAll(chatMsgList);
			adapter.notifyDataSetChanged();
			if (adapter.getCount() != 0) {
				loadNullLayout.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onLoadMore() {
		// Uses the list view's current page, which it is assumed to have advanced before calling
		// back.
		if (!mLoading) {
			loadData(listView.getCurrentPage());
		}
	}

	private void sendMsg(int type, String content) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("yid", userId);
		params.put("contentType", type);
		params.put("content", content);
		String url = ActionURL.MESSAGE_SEND;
		HttpUtil.post(context, url, params, new SendMsgHandler(type, content));
	}

	private class SendMsgHandler extends HttpResponseHandler {
		private int contentType;
		private String chatContent;

		public SendMsgHandler(int contentType, String content) {
			this.contentType = contentType;
			this.chatContent = content;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject root = new JSONObject(content);
			int status = root.optInt("status");
			String data = root.optString("data");
			if (status != 1) {
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
				return;
			}
			// Clears the input only after the server accepts the message, so a failed send keeps
			// the typed text.
			replyEdt.setText("");
			Random r = new Random();
			ChatMsg msg = new ChatMsg();
			// A random id is used only locally. It may clash with a server id and is never
			// reconciled with one.
			msg.setId(r.nextInt());
			msg.setContent(chatContent);
			msg.setContentType(contentType);
			msg.setType(ChatAdapter.MYSELF);
			// Uses the same format ChatAdapter.isLately parses; a different pattern would make
			// that parse fail.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(new Date());
			msg.setTime(time);
			chatMsgList.add(msg);
			adapter.clear();
			adapter.addAll(chatMsgList);
			adapter.notifyDataSetChanged();
			if (adapter.getCount() != 0) {
				loadNullLayout.setVisibility(View.GONE);
			}
			// Waits for the next layout pass, after the keyboard or list resize, before scrolling
			// to the newly added last row.
			replyEdt.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@SuppressLint("NewApi")
		@Override
		public void onGlobalLayout() {
			// removeOnGlobalLayoutListener exists from API 16. On older devices the listener stays
			// attached and scrolls to the bottom on every layout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				replyEdt.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
			}
			listView.setSelection(listView.getCount() - 1);
		}
	}

	private GlobalLayoutListener listener = new GlobalLayoutListener();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (uploadImage != null) {
			uploadImage.onActivityResult(requestCode, resultCode, data);
		}

	}

}
