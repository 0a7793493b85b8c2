/*
 * Sends a collect or uncollect request for an article and reports the result with toasts. The
 * four-argument collect sends users without a logged-in session to LoginActivity instead. The
 * five-argument form posts at once with the current user's token and an optional Callback run on
 * success.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CollectUtil {

	public interface Callback{
		void onSuccess();
	}
	
	public static void collect(final Context context, final String newsId, int type, final int state) {
		if (MyApplication.getInstance().getCurrentUser() != null) {
			collect(context, newsId, type, state, null);
		} else {
			context.startActivity(new Intent(context, LoginActivity.class));
		}

	}

	/**
	 * Reads the token from the current user without a check, so callers must ensure someone is
	 * logged in, as the four-argument overload does.
	 */
	public static void collect(final Context context, final String newsId, int type, final int state, Callback callback) {
		final String token = MyApplication.getInstance().getCurrentUser().getToken();
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("id", newsId);
		params.put("type", type);
		params.put("collect", state);

		HttpUtil.post(context, ActionURL.ARTICLE_COLLECT, params,new FavorHandler(context, state, callback));
	}

	private static class FavorHandler extends HttpResponseHandler {
		private Context context;
		private String text;
		private Callback callback;

		public FavorHandler(Context context, int state, Callback callback) {
			this.context = context;
			// State 1 selects the collect label and any other value, such as 0, the uncollect
			// label; the toasts append a success or failure suffix to it.
			text = state == 1 ? "收藏" : "取消收藏";
			this.callback = callback;
		}

		@Override
		public void onSuccess(String jsonStr) throws Exception {
			final JSONObject json = new JSONObject(jsonStr);
			int status = json.optInt("status");
			String data = json.optString("data");
			// On a non-1 status the server's data text is shown, and no toast appears if that text
			// is empty.
			if (status != 1) {
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
				}
			} else {
				// The callback runs before the success toast, and only when one was supplied.
				if(callback != null)
					callback.onSuccess();
				Toast.makeText(context, text + "成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error) {

			// Skips the toast when HttpUtil reports it has already shown one for this error, so a
			// failure is not announced twice.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, text + "失败", Toast.LENGTH_LONG).show();
			}
		}
	}

}
