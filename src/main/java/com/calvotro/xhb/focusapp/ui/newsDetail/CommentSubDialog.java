/*
 * Bottom-anchored, full-width input dialog that posts a new comment or a reply. Callers construct
 * it and call show with the reply target, article id, type and optional origin tags; super.show
 * runs onCreate first, which inflates the layout and creates contentEdt before show uses it.
 * Tapping the submit view validates the text, sends the request and closes the dialog at once;
 * CommentHandler later reports the result and hands the created Comment to an optional
 * OnSubSuccessListener.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class CommentSubDialog extends AlertDialog implements
		View.OnClickListener {

	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_POSTS = 2;
	public static final int TYPE_ACTIVITYS = 3;

	private int type;

	private View mView;
	private TextView sub;

	private EditText contentEdt;
	private String article_id;
	/**
	 * Optional origin tags from show; only from[0] equal to "source" changes the request.
	 */
	private String[] from;

	private OnSubSuccessListener onSubSuccessListener;

	private Comment replyComment;

	public CommentSubDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// super.onCreate and setContentView; the transparent background lets the layout draw its
		// own edges.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();

		DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
		params.width = d.widthPixels; // 宽度设置为屏幕

		params.gravity = Gravity.BOTTOM; // 显示在底部
		dialogWindow.setAttributes(params);
		dialogWindow.setWindowAnimations(R.style.dialog_window_animation); // 添加动画

		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM by default, keeping the soft keyboard from its
		// EditText; clearing it and requesting an always-visible input state opens the keyboard
		// with the dialog.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);// 显示输入框

		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_commentsub, null);
		setContentView(mView);

		initView();
	}

	private void initView() {
		sub = (TextView) mView.findViewById(R.id.sub);
		sub.setOnClickListener(this);

		contentEdt = (EditText) mView.findViewById(R.id.content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub:
			// The dialog closes only after valid input; the request keeps running and its handler
			// still updates contentEdt afterwards.
			if (checkInput()) {
				submitComment();
				dismiss();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 表单信息验证
	 * 
	 * @return
	 */
	private boolean checkInput() {
		// Checked on trimmed text: whitespace-only input is rejected, and 101 characters fail
		// while exactly 100 pass; submitComment still sends the untrimmed text.
		String content = contentEdt.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(getContext(), "请先输入内容", Toast.LENGTH_SHORT).show();
			return false;
		} else if (content.length() > 100) {
			Toast.makeText(getContext(), "评论内容不能多于100字", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 显示
	 * 
	 * @param replyComment
	 * @param article_id
	 * @param type
	 *            1是文章，2是贴吧，3是活动
	 * @param from
	 *            这条评论来自哪里
	 */
	public void show(Comment replyComment, String article_id, int type, String... from) {
		// On first show super.show triggers onCreate, so contentEdt exists before setHint is
		// called below.
		super.show();
		this.replyComment = replyComment;
		this.article_id = article_id;
		this.type = type;
		this.from = from;

		if (replyComment != null && !TextUtils.isEmpty(replyComment.getNickname()))
			contentEdt.setHint("@" + replyComment.getNickname());
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden explicitly because the window asked for it to stay visible.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService( 
				Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS);
		
		super.dismiss();
	}

	/**
	 * 提交评论
	 */
	public void submitComment() {
		HashMap params = new HashMap();
		if (replyComment != null) {
			// Replies attach to a root comment: a target whose pid is "0" becomes the parent
			// itself, otherwise its pid is reused. E.g. comment 42 with pid "0" gives pid 42, and
			// replying to reply 57 whose pid is 42 also gives 42.
			String pid = replyComment.getPid();
			if ("0".equals(pid))
				pid = replyComment.getId();
			if (!TextUtils.isEmpty(pid))
				params.put("pid", pid);
			params.put("nickname", replyComment.getNickname());
			if (replyComment.getUid() != null)
				params.put("userid", replyComment.getUid());
		}
		else {
			// With no reply target, article_id is sent as userid unless the first origin tag is
			// "source".
			if (from == null || from.length == 0 || !"source".equals(from[0]))
				params.put("userid", article_id);
		}

		User user = MyApplication.getInstance().getCurrentUser();
		// The token is added only for a logged-in user.
		if (user != null)
			params.put("token", user.getToken());
		params.put("type", type);
		params.put("article_id", article_id);
		String content = contentEdt.getText() + "";
		// URL-encoded with the platform default charset; CommentAdapter decodes it for display.
		params.put("contents", URLEncoder.encode(content));
		HttpUtil.post(getContext(), ActionURL.COMMENT_ADD, params,
						new CommentHandler(), "提交评论");
	}

	public void setOnSubSuccessListener(OnSubSuccessListener onSubSuccessListener) {
		this.onSubSuccessListener = onSubSuccessListener;
	}

	public static interface OnSubSuccessListener {
		public void success(Comment comment);
	}

	private class CommentHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String responseString) throws Exception {
			JSONObject responseObj = new JSONObject(responseString);
			int status = responseObj.optInt("status");
			final String data = responseObj.optString("data");
			if (status != 1) {
				if (!TextUtils.isEmpty(data))
					Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
			} else {
				// On status 1 the data field holds the new comment as JSON; the listener receives
				// it before the input is cleared for the next comment.
				Comment comment = JsonUtil.toBean(data, new CommentTypeToken());
				if (onSubSuccessListener != null)
					onSubSuccessListener.success(comment);
				Toast.makeText(getContext(), "评论发表成功", Toast.LENGTH_SHORT).show();
				contentEdt.setText("");
			}
		}

		@Override
		public void onFailure(Throwable e) {
			// A failure toast appears only if HttpUtil has not already shown one for this error.
			if (!HttpUtil.hasShowErrorToast(e))
				Toast.makeText(getContext(), "评论发表失败", Toast.LENGTH_LONG).show();
		}

		/**
		 * TypeToken's constructor is protected, so this subclass captures Comment as the target
		 * type for JsonUtil.toBean.
		 */
		class CommentTypeToken extends TypeToken<Comment> {
		}
	}
}
