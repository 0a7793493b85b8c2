/*
 * Sign-up screen for one event. It reads the ActivitysDetail passed in the detail extra, shows the
 * event's name, time, address and fee, and posts the entered name, phone and note together with
 * the user's token. On success a free event is done at once, while a paid one hands the returned
 * order_no and the fee to BillingService.pay, whose result decides the toast.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.ActivitysDetail;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import billing.BillingService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活动报名：填写姓名、手机号和备注
 */
public class ActivityJoinActivity extends BaseActivity {
    private ActivitysDetail detail;
    private EditText nameEdt;
    private EditText phoneEdt;
    private EditText beizhuEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        detail = (ActivitysDetail) getIntent().getSerializableExtra("detail");
        // Without the detail extra there is nothing to sign up for, so the screen closes; the
        // return keeps the later lines from using a null detail.
        if (detail == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.nameTxt)).setText(detail.getAct_name());
        ((TextView) findViewById(R.id.timeTxt)).setText(detail.getAct_time());
        ((TextView) findViewById(R.id.addressTxt)).setText(detail.getAct_address());
        ((TextView) findViewById(R.id.feeTxt)).setText(detail.getAct_fee() == 0 ? "免费" : detail.getAct_fee() + "元");
        nameEdt = (EditText) findViewById(R.id.nameEdt);
        phoneEdt = (EditText) findViewById(R.id.phoneEdt);
        beizhuEdt = (EditText) findViewById(R.id.beizhuEdt);
    }

    public void submit(View v) {
        // Name and phone must be non-empty after trimming; the note may be empty.
        String name = nameEdt.getText().toString().trim();
        String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        User user = MyApplication.getInstance().getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        // A logged-out user sends a null token instead of failing here.
        params.put("token", user == null ? null : user.getToken());
        params.put("activity_id", detail.getId());
        params.put("name", name);
        params.put("phone", phone);
        params.put("beizhu", beizhuEdt.getText().toString().trim());
        HttpUtil.post(context, ActionURL.ACTIVITY_JOIN, params, new JoinHandler(), "正在提交");
    }

    private class JoinHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            String data = json.optString("data");
            if (json.optInt("status") == 1) {
                // 收费活动的订单交给支付服务
                boolean paid = detail.getAct_fee() == 0
                        || BillingService.pay(new JSONObject(data).optString("order_no"), detail.getAct_fee());
                // For a free event paid is true without calling the billing service, because ||
                // stops at the first true; for a fee of 50 it is whatever pay returns.
                showToast(paid ? "报名成功" : "报名成功，订单未支付");
                // The screen closes after a successful sign-up whether or not the payment went
                // through.
                finish();
            } else if (!TextUtils.isEmpty(data)) {
                showToast(data);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // Shows the generic message only when HttpUtil has not already toasted this error.
            if (!HttpUtil.hasShowErrorToast(t)) {
                showToast("报名失败");
            }
        }
    }
}
