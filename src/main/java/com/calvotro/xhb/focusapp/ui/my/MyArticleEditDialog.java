/*
 * Shows a full-width dialog at the bottom of the screen for one of the user's articles, offering
 * edit, delete and cancel. The caller must call setArticle before the user taps edit or delete,
 * and setFragmentPosition before the first show, because both buttons read those fields. Delete
 * goes through the static editArticle, which posts the current user's token, the type and the
 * article id. An EditHandler then reports the result with toasts and, on success, passes an
 * article to the Callback. Edit skips the server and opens the contribute screen with the article
 * id.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Article;
import com.calvotro.xhb.focusapp.ui.memberCenter.ContributeActivity;
import com.calvotro.xhb.focusapp.util.L;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MyArticleEditDialog extends AlertDialog implements View.OnClickListener {
	private Context context;
	private Callback callback;
	private View mView;
	private View edtArticleBtn;
	private int fragmentPosition;
	private Article article;

	public MyArticleEditDialog(Context context, Callback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content is set, so this comes before
		// super.onCreate and setContentView; the transparent background replaces the default
		// dialog frame behind the custom layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics displayMetrics = getContext().getResources()
				.getDisplayMetrics();
		// Stretches the dialog to the full screen width and pins it to the bottom edge.
		params.width = displayMetrics.widthPixels;
		params.gravity = Gravity.BOTTOM;// tanchukuang weizhi
		window.setAttributes(params);

		window.setWindowAnimations(R.style.dialog_window_animation);

		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_my_article_edt, null); // 自定义视图
		setContentView(mView);
		initView();
	}

	private void initView() {

		LinearLayout rootView = (LinearLayout) mView;
		// Padding is in raw pixels, 20 on each side, not density-independent units.
		rootView.setPadding(20, 20, 20, 20);
		edtArticleBtn = mView.findViewById(R.id.edtArticleBtn);
		edtArticleBtn.setOnClickListener(this);

		// This runs once, when onCreate first runs at the first show, so a later
		// setFragmentPosition call does not change the button; position 0 hides the edit button,
		// and any other position shows it.
		edtArticleBtn.setVisibility(fragmentPosition == 0 ? View.GONE
				: View.VISIBLE);

		mView.findViewById(R.id.deleteArticleBtn).setOnClickListener(this);
		mView.findViewById(R.id.cancelBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edtArticleBtn:
			Intent intent = new Intent(context, ContributeActivity.class);
			// The context is cast to Activity, so the dialog must be built with an Activity
			// context or this throws ClassCastException; the result for request code 0 goes to
			// that Activity.
			intent.putExtra("id", article.getId());
			((Activity) context).startActivityForResult(intent, 0);
			dismiss();
			break;

		case R.id.deleteArticleBtn:
			// The dialog stays open here; EditHandler dismisses it only after the server reports
			// success, so a failed delete leaves it on screen.
			editArticle(context, 1, article.getId(), this, article, callback);
			break;

		case R.id.cancelBtn:
			dismiss();
			break;
		}
	}

	/**
	 * Static, so it keeps the dialog only through its explicit field. The text label used in the
	 * failure toast is the delete wording for type 1 and the edit wording for any other type.
	 */
	private static class EditHandler extends HttpResponseHandler {
		private int type;
		private MyArticleEditDialog dialog;
		private Context context;
		private Article article;
		private String text;
		private Callback callback;

		public EditHandler(Context context, int type,
				MyArticleEditDialog dialog, Article article, Callback callback) {
			this.context = context;
			this.type = type;
			this.dialog = dialog;
			this.article = article;
			this.text = (type == 1 ? "删除" : "编辑");
			this.callback = callback;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jObject = new JSONObject(content);

			L.i("content:" + content);
			int status = jObject.optInt("status");
			String data = jObject.optString("data");
			// Status 1 means success; for any other status, a non-empty data field is shown as the
			// server's message.
			if (status == 1) {
				if (type == 1) {
					Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
					dialog.dismiss();
					if (callback != null) {
						callback.onSuccess(article);
					}
				} else {
					// For types other than 1, the callback receives a new Article parsed from the
					// response data instead of the one passed in.
					Article article = JsonUtil.toBean(data, Article.class);
					if (callback != null) {
						callback.onSuccess(article);
					}
				}
			} else {
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic failure toast is skipped when HttpUtil.hasShowErrorToast returns true
			// for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, text + "失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Receives an article after a successful request: the article that was passed in for a delete,
	 * or the parsed server copy otherwise.
	 */
	public static interface Callback {
		public void onSuccess(Article article);
	}

	// type 为 1 时删除文章
	public static void editArticle(Context context, int type, String id,
			Callback callback) {
		// Convenience form that gives the handler no dialog and no article.
		editArticle(context, type, id, null, null, callback);
	}

	public static void editArticle(Context context, int type, String id,
			MyArticleEditDialog dialog, Article article, Callback callback) {
		// Requires a logged-in user, because the result of getCurrentUser is dereferenced without
		// a check.
		String token = MyApplication.getInstance().getCurrentUser().getToken();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		param.put("type", type);
		param.put("id", id);

		HttpUtil.post(
				context,
				ActionURL.ARTICLE_DELETE_EDIT,
				param,
				new EditHandler(context, type, dialog, article, callback));
	}

	/**
	 * Must be set before edit or delete is tapped, since onClick dereferences this field.
	 */
	public void setArticle(Article article) {
		this.article = article;
	}

	public void setFragmentPosition(int fragmentPosition) {
		this.fragmentPosition = fragmentPosition;

	}
}
