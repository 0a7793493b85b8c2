/*
 * Shows a dialog in which the current user gives some of their points to an article or a post,
 * chosen by the type and id passed in. onCreate inflates the layout, sizes the window and wires
 * the buttons, then reads the token and available points from the user held by MyApplication.
 * Confirm runs checkInput, which parses the typed number into the score field, and only then does
 * giveScore send token, type, aid and score. On a status of 1 the handler subtracts that same
 * score from validScore, writes it back to the stored user and closes the dialog, so score must
 * still hold the value that was sent.
 */
package com.calvotro.xhb.focusapp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.my.ScoreBillActivity;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 打赏弹窗
 */
public class GiveScoreDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Values for the constructor's type argument, which is passed unchanged into the request.
     */
    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_POST = 2;

    private int type;
    private String id;
    private View layout;
    private Context context;
    private EditText scoreEdt;
    private TextView validTxt;
    /**
     * Points the user can spend; read once at creation and lowered only after a successful gift.
     */
    private int validScore;
    private String token;
    /**
     * Last value parsed by checkInput; giveScore sends it and the success handler subtracts it.
     */
    private int score;

    /**
     * 必须传id和type
     */
    public GiveScoreDialog(Context context, int type, String id) {
        super(context);
        this.context = context;
        this.type = type;
        this.id = id;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_give_score, null);
        setContentView(layout);
        initView();
        initData();
    }

    private void initView() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Three quarters of the screen width, e.g. 1080 px gives 810; the double keeps the
        // multiply-then-divide from being cut short before the final truncation.
        params.width = (int) ((double) context.getResources().getDisplayMetrics().widthPixels * 3 / 4);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        layout.findViewById(R.id.scoreCancelBtn).setOnClickListener(this);
        layout.findViewById(R.id.scoreHelpBtn).setOnClickListener(this);
        layout.findViewById(R.id.scoreComfirmBtn).setOnClickListener(this);
        // Clearing this flag lets the EditText inside this AlertDialog bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        scoreEdt = (EditText) layout.findViewById(R.id.scoreEdt);
        validTxt = (TextView) layout.findViewById(R.id.validTxt);
        validTxt.setOnClickListener(this);
    }

    private void initData() {
        // Needs a current user, since the result is used without a null check.
        User user = MyApplication.getInstance().getCurrentUser();
        token = user.getToken();
        validScore = user.getJifen();

        validTxt.setText("可用积分：" + validScore);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scoreCancelBtn:
                dismiss();
                break;
            case R.id.scoreComfirmBtn:
                giveScore();
                break;
            // Starts ScoreBillActivity with the dialog's context and leaves the dialog open behind
            // it.
            case R.id.validTxt:
                //积分明细
                context.startActivity(new Intent(context, ScoreBillActivity.class));
                break;
        }
    }

    private void giveScore() {
        // Stops here on invalid input; checkInput has already shown the reason.
        if (!checkInput()) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("type", type);  //类型 1.文章，2.帖子
        params.put("aid", id);
        params.put("score", score);
        HttpUtil.post(context, ActionURL.USRE_GIVE_SCORE, params, new GiveScoreHandler());
    }

    /**
     * 检查输入内容，获得积分
     */
    private boolean checkInput() {
        String score = scoreEdt.getText().toString().trim();
        if (TextUtils.isEmpty(score)) {
            Toast.makeText(context, "请输入赠送的积分", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            try {
                // Any text that does not parse as an int, including values past the int range,
                // ends in the catch below.
                this.score = Integer.valueOf(score);
            } catch (NumberFormatException e) {
                // 超出整数范围的积分必定多于用户积分
                Toast.makeText(context, "赠送的积分不能多于用户积分", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Accepts any value up to the available points, e.g. with 50 available, 50 passes and
            // 51 is rejected.
            if (this.score <= validScore) {
                return true;
            } else {
                Toast.makeText(context, "赠送的积分不能多于用户积分", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    /**
     * 打赏Handler
     */
    private class GiveScoreHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            String msg = json.optString("data");
            // Any status other than 1 is a failure; the server text in data is shown only when
            // present, otherwise nothing appears and the dialog stays open.
            if (status != 1) {
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            } else {
                // Deducts locally instead of reloading, e.g. 50 available and 20 given leaves 30,
                // which is then saved on the stored user.
                validScore -= score;
                User user = MyApplication.getInstance().getCurrentUser();
                user.setJifen(validScore);
                MyApplication.getInstance().setUser(user);

                Toast.makeText(context, "打赏成功", Toast.LENGTH_LONG).show();
                dismiss();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // The generic message appears only when HttpUtil.hasShowErrorToast returns false for
            // this error.
            if (!HttpUtil.hasShowErrorToast(error))
                Toast.makeText(context, "打赏失败", Toast.LENGTH_LONG).show();
        }

    }

}
