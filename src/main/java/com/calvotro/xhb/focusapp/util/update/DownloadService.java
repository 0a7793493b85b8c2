/*
 * Downloads the update APK in the background and reports progress in one ongoing notification
 * built from a RemoteViews layout. Each start command recreates the empty target file, posts a
 * fresh notification and starts an xUtils download from the static mDownloadURL. DownloadCallback
 * refreshes the notification at most about once a second. It restarts the transfer on failure up
 * to a fixed count, then turns the notification into a failure notice that can be dismissed. On
 * success it removes the notification, installs the APK only when it is this app's package with
 * matching signatures, and stops the service; onDestroy then cancels the transfer and all of the
 * app's notifications.
 */
package com.calvotro.xhb.focusapp.util.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.MainActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 在通知显示更新
 *
 */
public class DownloadService extends Service {
    /**
     * Static; set by the caller before startService and read each time a download starts.
     */
    public static String mDownloadURL = "";// 应用文件下载链接

    private NotificationManager mManager;
    private Notification mNotification;
    private RemoteViews mRemoteViews;
    private HttpHandler<File> mHttpHandler;
    private long mLastUpdateTime = 0;
    /**
     * Starts at 1, and retries run while it is at most 10, giving up to 10 retries after the first
     * attempt; nothing in this service resets it.
     */
    private int mMaxRetryTimes = 10, mRetryTimes = 1;// 最大重试次数

    private String mLocalPath;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is driven through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("tag", "onStartCommand");
        // The path must be set before startDownload passes it to HttpUtils, and the notification
        // must exist before progress callbacks update it.
        initLocalPath();
        showNotification();
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化路径值
     */
    private void initLocalPath() {
        try {
            File path;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                path = new File(Environment.getExternalStorageDirectory(), "zdb");
            else
                path = new File(getCacheDir(), "zdb");

            if (!path.exists())
                path.mkdirs();

            File file = new File(path, "zdb.apk");
            // An APK left by an earlier run is deleted so the download starts from an empty file;
            // the delete result is only logged.
            if(file.exists()){
                boolean flag = file.delete();
                Log.e("mytag","file.delete:"+flag);
            }

            file.createNewFile();

            // Stays unset if any step above throws, because the exception is only logged.
            mLocalPath = file.getCanonicalPath();

        } catch (Exception e) {
            Log.e("tag", e.getMessage(), e);
        }
    }

    /**
     * 开始下载更新
     */
    private void startDownload() {
        mLastUpdateTime = System.currentTimeMillis();
        if (mHttpHandler != null)
            mHttpHandler.cancel(true);
        HttpUtils http = new HttpUtils();
        // Passes false for autoResume on every call, including retries.
        mHttpHandler = http.download(mDownloadURL, mLocalPath, false, false, new DownloadCallback());
    }

    private void showNotification() {
        // Clears a notification left by an earlier start of this same instance before building a
        // new one.
        if (mManager != null)
            mManager.cancel(R.layout.update_notifycation);
        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mNotification = new Notification();
        // 滚动消息的文本
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.update_notifycation);
        mNotification.tickerText = getString(R.string.app_name) + getString(R.string.download);
        mNotification.contentView = mRemoteViews;
        // 通知的图标
        mNotification.icon = R.drawable.logo;
        // Ongoing, so the user cannot swipe it away while the download runs.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        // 加入一个Intent当用户选择了这个通知激活程序。
        Intent i = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT updates a matching
        // existing PendingIntent instead of creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;

        // The layout resource id doubles as the notification id, so each notify with it replaces
        // this one notification in place.
        mManager.notify(R.layout.update_notifycation, mNotification);
    }

    class DownloadCallback extends RequestCallBack<File> {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastUpdateTime > 1000) {
                mLastUpdateTime = currentTime;
                // Example: a current of 1,572,864 bytes out of a total of 5,242,880 shows 30 %, a
                // bar at 1536 of 5120 KB and the label 1.50M/5.00M.
                long progress = 100 * current / total;// 进度
                mRemoteViews.setProgressBar(R.id.update_progress,
                        (int) (total / 1024), (int) (current / 1024), false);// 进度条
                mRemoteViews.setTextViewText(R.id.download_progress, progress + " %");// 进度百分比
                // 显示文件大小
                DecimalFormat format = new DecimalFormat("0.00");
                String currentFileSiez = format.format(1.0 * current / 1024 / 1024);
                mRemoteViews.setTextViewText(R.id.fileSize, currentFileSiez + "M/" + format.format(1.0 * total / 1024 / 1024) + "M");
                // RemoteViews changes appear only when the notification is posted again.
                mManager.notify(R.layout.update_notifycation, mNotification);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            mManager.cancel(R.layout.update_notifycation);
            installApk(new File(mLocalPath));
            // stopSelf leads to onDestroy, which also cancels the finished transfer and all
            // notifications.
            DownloadService.this.stopSelf();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Log.e("mytag", "onFailure :" + error.getMessage() + "  T:" + error);

            if (mRetryTimes <= mMaxRetryTimes) {
                mRetryTimes++;
                startDownload();
            } else {
                // Once retries are used up, the progress views are hidden and the failure hint is
                // shown.
                mRemoteViews.setViewVisibility(R.id.download_progress, View.GONE);
                mRemoteViews.setViewVisibility(R.id.update_progress, View.GONE);
                mRemoteViews.setViewVisibility(R.id.fileSize, View.GONE);
                mRemoteViews.setViewVisibility(R.id.failure_hint, View.VISIBLE);
                // Replaces the ongoing flag, so tapping the failure notification clears it.
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                mManager.notify(R.layout.update_notifycation, mNotification);
            }
        }
    }

    /**
     * 安装APK文件
     *
     * @param apk
     */
    private void installApk(File apk) {
        if (apk.exists()) {
            // A mismatched or unreadable APK is deleted instead of being installed.
            if (!hasOwnSignature(apk)) {
                Log.e("tag", "apk signature mismatch: " + apk);
                apk.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apk.toString()),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    private boolean hasOwnSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0)
            return false;
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Both the package name and the signing certificates must match the installed app.
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("mytag", "DownloadService onDestroy");
        mHttpHandler.cancel(true);
        // cancelAll removes every notification this app has posted, not only the download one.
        mManager.cancelAll();
    }
}
