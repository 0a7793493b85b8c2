/*
 * Shows a download screen for a required update that cannot be skipped. On creation it picks a
 * local APK path, clears any old file and starts an xUtils download from the static mDownloadURL.
 * DownloadCallback refreshes the progress views at most about once a second. It retries failed
 * transfers with resume up to a fixed count, then switches to the error layout. Back hides the
 * progress or error layout and shows an exit layout, whose buttons either dismiss the dialog or
 * return to the previous state, resuming the download if it was running. On success the dialog
 * dismisses and starts the package installer only if the APK is this app's package, signed with
 * the same certificates.
 */
package com.calvotro.xhb.focusapp.util.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.calvotro.xhb.focusapp.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 强制更新下载对话框
 *
 */
public class DownloadDialog extends AlertDialog {
    /**
     * Static, so callers set it before constructing the dialog; onCreate reads it when the
     * download starts.
     */
    public static String mDownloadURL = "";// 应用文件下载链接

    private TextView mDownloadProgress, mFileSize;
    private View mProgressLayout, mExitLayout, mErrorLayout;
    private ProgressBar mProgressBar;
    /**
     * Time of the last progress refresh or download start, used to throttle onLoading.
     */
    private long mLastUpdateTime = 0;
    /**
     * Records whether the progress layout was showing when back was pressed, so the cancel button
     * knows whether to resume.
     */
    private boolean mDownloading;
    /**
     * mRetryTimes starts at 1 and onFailure retries while it is at most 10, so the first attempt
     * is followed by up to 10 automatic retries; the failure seen with a count of 11 shows the
     * error layout.
     */
    private int mMaxRetryTimes = 10, mRetryTimes = 1;// 最大重试次数
    private Context mContext;

    private String mLocalPath;
    /**
     * Handle of the current transfer, kept so a restart or a back press can cancel it.
     */
    private HttpHandler<File> mHttpHandler;

    public DownloadDialog(Context context) {
        super(context);
        mContext = context;
        Log.i("tag", "onCreate mDownloadURL:" + mDownloadURL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initLocalPath();
        // Removes the empty file created by initLocalPath, so the first, non-resuming download
        // writes to a fresh target.
        if (mLocalPath != null)
            new File(mLocalPath).delete();
        // false, because there is nothing to resume on the first attempt.
        startDownload(false);
    }

    private void initView() {
        // 显示下载界面
        View layout = LayoutInflater.from(mContext).inflate(R.layout.update_forced, null);
        setContentView(layout);

        mProgressBar = (ProgressBar) layout.findViewById(R.id.update_progress);
        mDownloadProgress = (TextView) layout.findViewById(R.id.download_progress);
        mFileSize = (TextView) layout.findViewById(R.id.fileSize);
        mProgressLayout = layout.findViewById(R.id.download_progress_layout);
        mErrorLayout = layout.findViewById(R.id.download_error_layout);
        mErrorLayout.findViewById(R.id.retry_button)
                .setOnClickListener(new RetryClickListener());
        mExitLayout = layout.findViewById(R.id.exit_layout);
        layout.findViewById(R.id.exit_btn).setOnClickListener(new ExitClickListener());
        layout.findViewById(R.id.cancel_btn).setOnClickListener(new CancelClickListener());
    }

    /**
     * 初始化路径值
     */
    private void initLocalPath() {
        // On failure mLocalPath stays null and startDownload shows the error layout instead.
        try {
            File path;
            // External storage is used only when it is mounted; otherwise the app cache dir holds
            // the "zdb" folder.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                path = new File(Environment.getExternalStorageDirectory(), "zdb");
            else
                path = new File(mContext.getCacheDir(), "zdb");

            if (!path.exists())
                path.mkdirs();

            File file = new File(path, "zdb.apk");

            // Makes the target exist before getCanonicalPath resolves it; createNewFile returns
            // false without error if the file is already there.
            file.createNewFile();

            mLocalPath = file.getCanonicalPath();

        } catch (Exception e) {
            Log.e("tag", e.getMessage(), e);
        }
    }

    /**
     * 开始下载更新
     *
     * @param resume
     */
    private void startDownload(boolean resume) {
        // 存储路径不可用时不下载，显示下载失败
        if (mLocalPath == null) {
            mProgressLayout.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Resetting the timer delays the first progress refresh by about a second after each start
        // or restart.
        mLastUpdateTime = System.currentTimeMillis();
        // Stops an older transfer before a new one writes to the same file.
        if (mHttpHandler != null)
            mHttpHandler.cancel(true);
        HttpUtils http = new HttpUtils();
        // The arguments after the target are autoResume (resume) and autoRename (false), so the
        // file keeps its fixed name and a resumed transfer continues from the bytes already saved.
        mHttpHandler = http.download(mDownloadURL, mLocalPath, resume, false, new DownloadCallback());
    }

    class DownloadCallback extends RequestCallBack<File> {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            long currentTime = System.currentTimeMillis();
            // Refreshes only when more than 1000 ms have passed since the last refresh or start.
            if (currentTime - mLastUpdateTime > 1000) {
                mLastUpdateTime = currentTime;
                // Example: a total of 5,242,880 and a current of 1,310,720 bytes give 25 %, a bar
                // at 1280 of 5120 KB and a size label of 5.00M.
                long progress = 100 * current / total;
                int progressKb = (int) (current / 1024);
                mProgressBar.setMax((int) (total / 1024));
                mProgressBar.setProgress(progressKb);
                mDownloadProgress.setText(progress + " %");
                mFileSize.setText(new DecimalFormat(".00").format(1.0 * total / 1024 / 1024) + "M");
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            DownloadDialog.this.dismiss();
            installApk(new File(mLocalPath));
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Log.e("mytag", "onFailure :" + error.getMessage() + "  T:" + error);

            // Each retry passes resume=true, so it continues the partial file instead of starting
            // over.
            if (mRetryTimes <= mMaxRetryTimes) {
                mRetryTimes++;
                startDownload(true);
            } else {
                // Once the retry budget is used up, the error layout offers the retry button.
                mProgressLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 安装APK文件
     *
     * @param apk
     */
    private void installApk(File apk) {
        // Nothing happens if the downloaded file is missing.
        if (apk.exists()) {
            // A mismatched or unreadable APK is deleted instead of being installed.
            if (!hasOwnSignature(apk)) {
                Log.e("tag", "apk signature mismatch: " + apk);
                apk.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apk.toString()),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    private boolean hasOwnSignature(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // An archive the PackageManager cannot parse, or one without signatures, fails the check.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0)
            return false;
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // The package name must match this app's, and the signature arrays must be equal
            // element by element, in the same order.
            return mContext.getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage(), e);
            // If the app's own package info cannot be read, the result is treated as a mismatch.
            return false;
        }
    }

    /**
     * 重试按钮监听事件
     *
     */
    class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mProgressLayout.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);
            // Resetting to 0 rather than 1 gives a manual retry up to 11 automatic retries, one
            // more than the first attempt had.
            mRetryTimes = 0;
            // Resumes from the partially downloaded file.
            startDownload(true);
        }
    }

    class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DownloadDialog.this.dismiss();
        }
    }

    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mExitLayout.setVisibility(View.GONE);
            // mDownloading was set by onBackPressed. True means the download was cancelled from
            // the progress screen, so it is restarted here with resume.
            if (mDownloading) {
                mProgressLayout.setVisibility(View.VISIBLE);
                startDownload(true);
            } else {
                mErrorLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The branch is chosen by which layout is visible; if neither is, only the exit layout is
        // shown.
        if (mProgressLayout.isShown()) {
            // Back stops the transfer, and the partial file stays for a later resume.
            mHttpHandler.cancel(true);
            mProgressLayout.setVisibility(View.GONE);
            mDownloading = true;
        } else if (mErrorLayout.isShown()) {
            mErrorLayout.setVisibility(View.GONE);
            mDownloading = false;
        }
        // super is not called, so back never closes the dialog and always ends on the exit layout.
        mExitLayout.setVisibility(View.VISIBLE);
    }
}
