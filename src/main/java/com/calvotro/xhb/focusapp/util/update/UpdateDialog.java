/*
 * Asks the user whether to install a newer version. Built without a download URL, it first posts
 * the platform and the installed version code to the update endpoint, then fills itself from the
 * JSON reply. Built with a URL, it shows the given message straight away. The update button hands
 * the URL to DownloadDialog for a forced update, or to DownloadService otherwise, through their
 * static mDownloadURL fields. A checkbox stores a per-version "don't remind" flag in
 * PreferencesConfig, and both this class and VersionUpdate read that flag before offering a
 * version.
 */
package com.calvotro.xhb.focusapp.util.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.PreferencesConfig;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提示更新对话框
 *
 */
public class UpdateDialog extends AlertDialog {
    /**
     * Shared with VersionUpdate, which posts to the same endpoint.
     */
    public static final String UPDATE_URL = ActionURL.VERSION_UPDATE;

    private View mView;

    /**
     * mAppURL decides in onCreate whether to query the server or show the update at once.
     */
    private String mMessage, mAppURL;

    private int mCode;

    /**
     * When true, the reminder checkbox is hidden and the dialog cannot be cancelled.
     */
    private boolean mForcedUpdate = false;// 是否强制更新

    private Context mContext;

    public UpdateDialog(Context context) {
        super(context);
        mContext = context;
    }

    public UpdateDialog(Context context, String message, String appURL,
                        int code, boolean forcedUpdate) {
        super(context);
        mContext = context;
        mMessage = message;
        mAppURL = appURL;
        mCode = code;
        mForcedUpdate = forcedUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.update_check_dialog,
                null);
        setContentView(mView);
        setCanceledOnTouchOutside(true);

        // With an empty or null URL, the dialog stays in its checking state until the server
        // replies.
        if (TextUtils.isEmpty(mAppURL))
            checkUpdate();
        else
            update(mMessage, mAppURL, mCode);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        try {
            Context context = getContext();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            int version = packageInfo.versionCode;
            Map<String, Object> postData = new HashMap<String, Object>();
            // Sends platform 1 together with the installed versionCode; the reply carries status
            // and data.
            postData.put("platform", 1);
            postData.put("version", version);
            HttpUtil.post(context, UpdateDialog.UPDATE_URL, postData, new VersionHandler());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本更新
     *
     * @param message 更新信息
     * @param appURL  App下载地址
     * @param code    版本号
     */
    protected void update(String message, final String appURL, final int code) {
        // Switches from the checking or latest-version views to the update message.
        mView.findViewById(R.id.check_version_layout).setVisibility(View.GONE);
        mView.findViewById(R.id.lastest_version_layout).setVisibility(View.GONE);
        mView.findViewById(R.id.update_message_dialog).setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(message))
            ((TextView) mView.findViewById(R.id.update_content)).setText(message);

        // 是否不再提示是否更新
        CheckBox tipCheckBox = (CheckBox) mView.findViewById(R.id.tipCheckBox);

        if (mForcedUpdate) {// 强制更新应隐藏不再提示的选项
            tipCheckBox.setVisibility(View.GONE);
        }


        final PreferencesConfig preferencesConfig = MyApplication.getInstance()
                .getPreferencesConfig();
        tipCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The key is the version number as text, so version 12 writes "12";
                        // checking the box stores true and unchecking it stores false.
                        preferencesConfig.setBool("" + code, isChecked);
                    }
                });

        mView.findViewById(R.id.update_btn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Context context = getContext();
                        // The dialog closes before the download dialog or service starts.
                        UpdateDialog.this.dismiss();
                        if (mForcedUpdate) {
                            // DownloadDialog reads the static URL when it is created and shown, so
                            // the URL must be set first.
                            DownloadDialog.mDownloadURL = appURL;
                            DownloadDialog dialog = new DownloadDialog(context);
                            // Touching outside does not close the download dialog.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            // Set before startService so the service downloads from this URL.
                            DownloadService.mDownloadURL = appURL;
                            context.startService(new Intent(context, DownloadService.class));
                            Toast.makeText(context, "正在后台下载APP,可在通知栏查看下载进度", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
        if (mForcedUpdate) {// 强制更新时取消按钮改为退出应用
            cancelButton.setText("退出应用");
            setCanceledOnTouchOutside(false);// 点击空白处不隐藏对话框.
            // Back no longer dismisses the dialog.
            setCancelable(false);
        }
        cancelButton
                .setOnClickListener(new CancelClickListener());
    }

    /**
     * 检查更新JSON数据解析handler
     */
    class VersionHandler extends HttpResponseHandler {
        public void onSuccess(String content) {
            try {
                JSONObject object = new JSONObject(content);

                // A missing status reads as 0 and is treated as no newer version.
                if (object.optInt("status") == 1) {// 有最新版本
                    String data = object.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        Version version = JsonUtil.toBean(data,
                                Version.class);

                        // A version found by the check is always offered as optional.
                        mForcedUpdate = false;

                        // The update is skipped when the user ticked "don't remind" for this
                        // version number.
                        boolean showUpdateDialog = !MyApplication.getInstance()
                                .getPreferencesConfig()
                                .getBool("" + version.getVersion());

                        if (showUpdateDialog) {
                            update(version.getDescription(), version.getPath(),
                                    version.getVersion());
                        }
                    }
                } else {// 无最新版本
                    mView.findViewById(R.id.check_version_layout).setVisibility(View.GONE);
                    mView.findViewById(R.id.lastest_version_layout).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Parse errors are only printed, and the dialog keeps its current layout.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            // Shows a toast only if HttpUtil has not already shown one for this error; the dialog
            // then closes.
            if (!HttpUtil.hasShowErrorToast(error))
                Toast.makeText(mContext, "网络请求异常，请稍后再试",
                        Toast.LENGTH_LONG).show();
            UpdateDialog.this.dismiss();
        }
    }

    class CancelClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Closes the dialog in both modes.
            UpdateDialog.this.dismiss();
            if (mForcedUpdate) {
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String clickedText);
    }
}
