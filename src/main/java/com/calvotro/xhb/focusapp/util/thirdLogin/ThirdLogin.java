/*
 * Starts a third-party authorization through SignInPlatform and turns its three outcomes into
 * Handler messages, so they are handled on the thread whose Looper the Handler got at
 * construction. Cancel and error show a short toast. Completion packs the platform name and result
 * map into an Object array, which handleMessage unpacks and forwards to the registered
 * OnLoginListener. The listener must be set before the result arrives, or the result is dropped.
 */
package com.calvotro.xhb.focusapp.util.thirdLogin;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.util.L;

import java.util.HashMap;

import thirdlogin.SignInPlatform;

public class ThirdLogin implements Callback {
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	
	private Handler handler;
	private Context context;
	private OnLoginListener signupListener;

	public ThirdLogin(Context context) {
		// The Handler binds to the constructing thread's Looper and routes every message to
		// handleMessage below.
		handler = new Handler(this);
		this.context = context;
	}

	public void setOnLoginListener(OnLoginListener signupListener) {
		this.signupListener = signupListener;
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(context, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// Packed by onComplete as {platform, res}: index 0 is the platform name and index 1 is
			// the result map.
			Object[] objs = (Object[]) msg.obj;
			for (Object item : objs) {
				L.i(item.toString());
			}

			String platForm = objs[0] + "";// 平台名称
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

			if (signupListener != null)
				signupListener.onSignin(platForm,res);
		}
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	public void show(Context context) {
		initSDK(context);
	}

	private void initSDK(Context context) {
		SignInPlatform.authorize(new SignInPlatform.AuthListener() {
			public void onComplete(String platform, HashMap<String, Object> res) {
				handler.sendMessage(handler.obtainMessage(MSG_AUTH_COMPLETE, new Object[] { platform, res }));
			}

			public void onError(Throwable t) {
				handler.sendEmptyMessage(MSG_AUTH_ERROR);
			}

			public void onCancel() {
				handler.sendEmptyMessage(MSG_AUTH_CANCEL);
			}
		});
	}
}
