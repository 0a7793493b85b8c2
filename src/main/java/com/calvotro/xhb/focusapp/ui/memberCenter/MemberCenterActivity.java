/*
 * Shows the personal centre: avatar, nickname and question/comment/answer counts, plus switches
 * for daily notifications, large font and a flow setting, and a disk-cache clearer. onCreate binds
 * views and loads the saved switch states and cache size. Every onResume reloads the current user
 * from MyApplication and asks the server for fresh counts and profile fields. The user field
 * drives two things: whether logout is visible, and whether the startActivity(Class) helper opens
 * the target screen or LoginActivity. Logout posts the token, then clears the local user whatever
 * the server answers.
 */
package com.calvotro.xhb.focusapp.ui.memberCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.util.PreferencesConfig;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.CustomDialog;
import com.calvotro.xhb.focusapp.view.ToggleButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注释: 个人中心
 */
public class MemberCenterActivity extends BaseActivity implements View.OnClickListener {
    private View logoutBtn;
    private Button contributeBtn;
    private ImageView avatar;
    private TextView nicknameTxt, questionCountTxt, commentCountTxt, replyCountTxt;
    private TextView clearDataTxt;
    private ToggleButton flowBtn;
    private ToggleButton fontBtn;
    private ToggleButton notifyBtn;
    /**
     * Copied from MyApplication in updateUserInfo on each onResume and nulled in
     * LogoutHandler.clearData; the login checks in onClick and startActivity read this copy, not
     * MyApplication directly.
     */
    private User user;
    private PreferencesConfig preferencesConfig;
    /**
     * The image loader's disk-cache directory; it is both measured for the size label and emptied
     * by the clear-cache dialog.
     */
    private File directory;
    private DisplayImageOptions.Builder builder;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        initView();
        initData();
    }

    private void initView() {
        avatar = (ImageView) findViewById(R.id.avatar);
        nicknameTxt = (TextView) findViewById(R.id.nicknameTxt);
        findViewById(R.id.userInfoLayout).setOnClickListener(this);
        findViewById(R.id.myAskBtn).setOnClickListener(this);
        findViewById(R.id.myReplyBtn).setOnClickListener(this);
        findViewById(R.id.myCommentBtn).setOnClickListener(this);
        questionCountTxt = (TextView) findViewById(R.id.questionCountTxt);
        commentCountTxt = (TextView) findViewById(R.id.commentCountTxt);
        replyCountTxt = (TextView) findViewById(R.id.replyCountTxt);
        findViewById(R.id.notifyLayout).setOnClickListener(this);
        notifyBtn = (ToggleButton) findViewById(R.id.notifyBtn);
        notifyBtn.setOnClickListener(this);
        findViewById(R.id.fontLayout).setOnClickListener(this);
        fontBtn = (ToggleButton) findViewById(R.id.fontBtn);
        fontBtn.setOnClickListener(this);
        findViewById(R.id.feedbackBtn).setOnClickListener(this);
        findViewById(R.id.clearLayout).setOnClickListener(this);
        clearDataTxt = (TextView) findViewById(R.id.clearDataTxt);
        findViewById(R.id.feedbackBtn).setOnClickListener(this);

        findViewById(R.id.flowLayout).setOnClickListener(this);
        flowBtn = (ToggleButton) findViewById(R.id.flowBtn);
        flowBtn.setOnClickListener(this);
        logoutBtn = findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(this);
        contributeBtn = (Button) findViewById(R.id.contributeBtn);
        contributeBtn.setOnClickListener(this);
        findViewById(R.id.shareBtn).setOnClickListener(this);
    }

    private void initData() {
        preferencesConfig = new PreferencesConfig(context);
        // The daily-notification switch defaults to on when nothing is stored; the font and flow
        // switches use getBool's one-argument form.
        boolean everyDayNotify = preferencesConfig.getBool("everyDayNotify", true);
        notifyBtn.setChecked(everyDayNotify);
        boolean state = preferencesConfig.getBool("font_big");
        fontBtn.setChecked(state);
        state = preferencesConfig.getBool("flow_state");
        flowBtn.setChecked(state);
        directory = ImageLoader.getInstance().getDiskCache().getDirectory();
        // Bytes are divided twice by 1024 to give megabytes, so 3,145,728 bytes shows as "3.00M".
        float length = (float)getDirLength(directory) / 1024 / 1024;
        clearDataTxt.setText(new DecimalFormat("0.00").format(length) + "M");
    }

    /**
     * Sums the sizes of all files below the directory, recursing into subdirectories. It returns 0
     * when listFiles gives null, which happens for a path that is not a readable directory, and
     * also for an empty directory.
     */
    private long getDirLength(File file){
        File[] files = file.listFiles();
        long length = 0;
        if(files != null && files.length != 0){
            for(File f : files){
                if(f.isFile()){
                    length += f.length();
                }else{
                    length += getDirLength(f);
                }
            }
            return length;
        }
        return 0;
    }

    /**
     * Deletes the files depth first, then the directory itself. Directories therefore become empty
     * before their own delete call, which File.delete requires. Each delete result is ignored.
     */
    private void clearDir(File file){
        File[] files = file.listFiles();
        if(files != null && files.length != 0){
            for(File f : files){
                if(f.isFile()){
                    f.delete();
                }else{
                    clearDir(f);
                }
            }
        }
        file.delete();
    }

    private void updateUserInfo() {
        user = MyApplication.getInstance().getCurrentUser();
        // Logout is hidden when nobody is logged in, and shown again on the next resume after a
        // login.
        logoutBtn.setVisibility(user == null ? View.GONE : View.VISIBLE);
        if (user != null) {
            float density = getResources().getDisplayMetrics().density;
            // The corner radius is 40 dp converted to pixels; at density 2.0 that is 80 px, at 3.0
            // it is 120 px.
            int dimension = (int) (density * 80 / 2);
            builder = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(dimension));
            options = builder.build();

            // getFiles holds the avatar image address; an empty value leaves whatever image the
            // view already shows.
            String avatar = user.getFiles();
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoader.getInstance().displayImage(avatar, this.avatar, options);
            }
            String nickname = user.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                nicknameTxt.setText(nickname);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cases that go through the private startActivity(Class) send a logged-out user to
            // LoginActivity instead of the named screen.
            case R.id.userInfoLayout:
                startActivity(UserInfoUpdateActivity.class);
                break;
            case R.id.myAskBtn:
                startActivity(MyQuestionActivity.class);
                break;
            case R.id.myReplyBtn:
                startActivity(MyReplyActivity.class);
                break;
            case R.id.myCommentBtn:
                startActivity(MyCommentActivity.class);
                break;
            case R.id.feedbackBtn:
                // Feedback is opened with a plain Intent, so it skips the login redirect used by
                // the other menu entries.
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.shareBtn:
                break;
            case R.id.logoutBtn:
                // The user checked here is the field copy from the last onResume, so a login or
                // logout elsewhere counts only once this screen has resumed.
                if (user == null) {
                    showToast("您尚未登录");
                } else {
                    new CustomDialog(context)
                            .setMsg("确定要退出账号吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logout();
                                }
                            })
                            .setNegativeButton("取消", null).show();
                }
                break;
            case R.id.notifyLayout:
            case R.id.notifyBtn:
                // The row and the switch itself both land here. toggle() runs before isChecked(),
                // so the value saved and acted on is the new state; on means push is resumed, off
                // means push is stopped.
                notifyBtn.toggle();
                boolean state = notifyBtn.isChecked();
                preferencesConfig.setBool("everyDayNotify", state);
                if(state){
                    JPushInterface.resumePush(this);
                }else{
                    JPushInterface.stopPush(this);
                }
                break;
            case R.id.clearLayout:
                new CustomDialog(context)
                        .setMsg("确定要清除缓存吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After deletion the directory no longer exists, so getDirLength
                                // sees a null listing and the label resets to "0.00M".
                                clearDir(directory);
                                float length = (float)getDirLength(directory) / 1024 / 1024;
                                clearDataTxt.setText(new DecimalFormat("0.00").format(length) + "M");
                            }
                        })
                        .setNegativeButton("取消", null).show();
                break;
            case R.id.fontLayout:
            case R.id.fontBtn:
                // Same toggle-then-save order as the notification switch; only the preference is
                // written here.
                fontBtn.toggle();
                preferencesConfig.setBool("font_big", fontBtn.isChecked());
                break;
            case R.id.flowLayout:
            case R.id.flowBtn:
                flowBtn.toggle();
                preferencesConfig.setBool("flow_state", flowBtn.isChecked());
                break;
            case R.id.contributeBtn:
                startActivity(ContributeActivity.class);
                break;
        }
    }

    /**
     * Overloads Activity.startActivity by parameter type: when the user field is null it opens
     * LoginActivity instead of c.
     */
    private void startActivity(Class<?> c) {
        if (user == null) {
            startActivity(new Intent(context, LoginActivity.class));
        } else {
            startActivity(new Intent(this, c));
        }
    }

    private void logout() {
        Map<String, Object> par = new HashMap<String, Object>();
        // Reads the token from the user field, which onClick has already checked for null before
        // offering this logout.
        par.put("token", user.getToken());
        HttpUtil.post(context, ActionURL.LOGOUT, par, new LogoutHandler(), "正在退出登录");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a login or a profile edit made in another
        // activity shows up here.
        updateUserInfo();
        updateUserCount();
    }

    /**
     * Fetches counts only for a logged-in user. A logged-out user keeps whatever the count labels
     * already show.
     */
    private void updateUserCount() {
        MyApplication app = MyApplication.getInstance();
        User user = app.getCurrentUser();
        if (user != null) {
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("token", user.getToken());
            HttpUtil.post(context, ActionURL.USER_COUNT, par, new UserCountHandler());
        }
    }

    /**
     * Success and failure run the same steps, so the local session is dropped even when the server
     * logout request fails.
     */
    private class LogoutHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String response) throws Exception {
            clearData();
            finish();
        }

        @Override
        public void onFailure(Throwable e) {
            clearData();
            finish();
        }

        /**
         * Clears the app-wide user, then copies it back into the field (now null) so later login
         * checks in onClick see the logout. The avatar and nickname are then reset to the
         * placeholder image and not-logged-in text.
         */
        private void clearData() {
            MyApplication app = MyApplication.getInstance();
            app.setUser(null);
            user = app.getCurrentUser();
            avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            avatar.setImageResource(R.drawable.center_avatar);
            nicknameTxt.setText("尚未登录");
        }
    }

    private class UserCountHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String response) throws Exception {
            JSONObject jsonObj = new JSONObject(response);
            int status = jsonObj.optInt("status");
            String data = jsonObj.optString("data");
            // Only status 1 with a non-empty "data" object changes anything; other statuses are
            // ignored silently.
            switch (status) {
                case 1:
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        int questionTotal = json.optInt("myQuestionTotal");
                        int commentTotal = json.optInt("myCommentTotal");
                        int replyTotal = json.optInt("myAnswerTotal");
                        MyApplication app = MyApplication.getInstance();
                        User user = app.getCurrentUser();
                        // The server's nickname, email and avatar overwrite the stored user, and
                        // setUser saves it back. updateUserInfo then repaints the avatar and
                        // nickname from those new values.
                        user.setNickname(json.optString("nickname"));
                        user.setEmail(json.optString("email"));
                        user.setFiles(json.optString("files"));
                        app.setUser(user);
                        questionCountTxt.setText(questionTotal + "");
                        commentCountTxt.setText(commentTotal + "");
                        replyCountTxt.setText(replyTotal + "");
                        updateUserInfo();
                    }
                    break;
                default:
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // Called only so HttpUtil can show its own error message if it handles this error; the
            // result is ignored and nothing else is shown.
            HttpUtil.hasShowErrorToast(e);
        }
    }
}
