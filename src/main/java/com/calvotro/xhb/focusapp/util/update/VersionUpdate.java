/*
 * Checks the server for a newer app version and then either shows an UpdateDialog or reports to a
 * Listener. Both checkUpdate variants post the installed versionCode to the same endpoint that
 * UpdateDialog uses. The one-argument form skips the check on a mobile network and always uses the
 * dialog. shouldUpdate and saveUpdateTime keep the time of the last answered check in a private
 * preferences file, so callers can limit checks to once a day.
 */
package com.calvotro.xhb.focusapp.util.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VersionUpdate {
    /**
     * Serves as both the preferences file name and the key of the stored timestamp.
     */
    public static final String CHECK_INTERVAL = "check_interval";
    /**
     * Set by each checkUpdate call before the request, and read by VersionHandler when a listener
     * is notified.
     */
    private static MyApplication instance;

    public static interface Listener {
        void onSuccess();
        void onFailure();
    }

    private VersionUpdate() {}

    public static boolean shouldUpdate(Context context) {
        SharedPreferences perf = context.getSharedPreferences(CHECK_INTERVAL, Context.MODE_PRIVATE);
        long last = perf.getLong(CHECK_INTERVAL, 0);
        // 1000 * 3600 * 24 is 86,400,000 ms; with no stored time the default of 0 makes the first
        // call return true.
        return (System.currentTimeMillis() - last) > 1000 * 3600 * 24;
    }

    public static void saveUpdateTime(Context context) {
        SharedPreferences perf = context.getSharedPreferences(CHECK_INTERVAL, Context.MODE_PRIVATE);
        // commit writes the value synchronously.
        perf.edit().putLong(CHECK_INTERVAL, System.currentTimeMillis()).commit();
    }

    /**
     * 检查更新
     */
    public static void checkUpdate(final Context context) {
        // Used by the handler's setNewVersion; the two-argument checkUpdate sets it as well.
        instance = MyApplication.getInstance();
        // A null listener makes the handler show UpdateDialog itself.
        if (!isMobile(context))
            checkUpdate(context, null);
    }

    public static void checkUpdate(final Context context, final Listener listener) {
        instance = MyApplication.getInstance();
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            int version = packageInfo.versionCode;
            Map<String, Object> postData = new HashMap<String, Object>();
            postData.put("platform", 1);
            postData.put("version", version);
            HttpUtil.post(context, UpdateDialog.UPDATE_URL, postData, new VersionHandler(context,listener));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage(), e);
        }
    }

    /**
     * 检测网络是否为移动网络
     * @param context
     * @return
     */
    private static boolean isMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network counts as not mobile, so the one-argument check still posts the
        // request.
        return (info !=null && info.getType()== ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 检查更新JSON数据解析handler
     */
    static class VersionHandler extends HttpResponseHandler {
        private Context context;
        private Listener listener;

        public VersionHandler(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        public void onSuccess(String content) {
            try {
                JSONObject object = new JSONObject(content);

                if (object.optInt("status") == 1) { // 有最新版本
                    String data = object.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        Version version = JsonUtil.toBean(data, Version.class);
                        boolean showUpdateDialog = !MyApplication.getInstance()
                                                                 .getPreferencesConfig()
                                                                 .getBool(""+version.getVersion());
                        if (showUpdateDialog) {
                            // Without a listener, the newer version is shown as an optional
                            // UpdateDialog on the caller's context.
                            if (listener == null) {
                                new UpdateDialog(context, version.getDescription(),
                                                version.getPath(), version.getVersion(), false).show();
                            } else {
                                // With a listener, the application flag is set to false and the
                                // listener is notified; no dialog appears.
                                instance.setNewVersion(false);
                                listener.onSuccess();
                            }
                        }
                    }
                } else {  // 无最新版本
                    // Only a listener hears that no newer version exists.
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
                // Runs for every reply that parses, including versions the user chose to skip, but
                // not when parsing throws.
                saveUpdateTime(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
