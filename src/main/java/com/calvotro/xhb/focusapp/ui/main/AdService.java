/*
 * Fetches splash-ad data when the service starts and keeps the ad's image ready on disk. onCreate
 * posts the request. SplashAdHandler checks the reply, stores the raw "data" string in the app
 * preferences under "ad", and starts an xUtils file download of the ad's big thumbnail.
 * AdImageCallback stops the service once that download finishes. When the reply status is not 1,
 * nothing is stored and no download starts.
 */
package com.calvotro.xhb.focusapp.ui.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.SplashAd;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AdService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();

		loadAdData();
	}

	private void loadAdData() {
		// The request carries no parameters, so an empty map is posted.
		HttpUtil.post(this, ActionURL.AD_SPLASH, new HashMap<String, Object>(), new SplashAdHandler());
	}

	private class SplashAdHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			final int status = json.optInt("status");
			String data = json.optString("data");
			// Only status 1 counts as success; any other value leaves the stored ad unchanged.
			if (status != 1) {
				return;
			}
			MyApplication.getInstance().getPreferencesConfig()
					.setString("ad", data);

			// Pre-download the splash image, then stop the service
			x.image().loadFile(JsonUtil.toBean(data, SplashAd.class).getBigThumb(), new ImageOptions.Builder().build(), new AdImageCallback());

		}

		/**
		 * xUtils calls onFinished after success, error or cancellation, so stopSelf is reached
		 * whichever way the download ends.
		 */
		class AdImageCallback implements Callback.CacheCallback<File>{
			@Override
			public void onSuccess(File result) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				stopSelf();
			}

			@Override
			public boolean onCache(File result) {
				return false;
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
}
