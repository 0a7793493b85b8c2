/*
 * Collects feedback text and an optional contact string, and posts them to the feedback endpoint.
 * A click on the submit button validates the text into the content field, then commitFeedback
 * builds the request from that field and the contact box. CommitFeedbackHandler reads the server's
 * status. Status 1 closes the screen; any other status shows the server's message.
 */
package com.calvotro.xhb.focusapp.ui.memberCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private EditText contactEdt;
    private EditText contentEdt;
    private Button submitBtn;
    /**
     * Set by the submit click listener just before commitFeedback runs, and sent from there as
     * "contents", so commitFeedback depends on the listener having filled it first.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    public void initView() {
        contactEdt = (EditText) findViewById(R.id.contactEdt);
        contentEdt = (EditText) findViewById(R.id.contentEdt);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = contentEdt.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "提交的内容不能为空！", Toast.LENGTH_LONG).show();
                } else {
                    // The check is strictly less than 500 UTF-16 chars, so 499 characters are
                    // submitted while exactly 500 get the length toast and no request.
                    if (content.length() < 500) {
                        commitFeedback();
                    } else {
                        Toast.makeText(context, "意见反馈内容在500字以内", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void commitFeedback() {
        Map<String, Object> par = new HashMap<String, Object>();
        String contact = contactEdt.getText().toString();
        // An empty contact box leaves the "contact" key out of the request entirely rather than
        // sending an empty value.
        if (!TextUtils.isEmpty(contact)) {
            par.put("contact", contact);
        }
        par.put("contents", content);
        // The last argument is the text HttpUtil is given for its progress indicator; the reply is
        // handled by CommitFeedbackHandler.
        HttpUtil.post(context, ActionURL.FEEDBACK_ADD, par, new CommitFeedbackHandler(), "正在提交");
    }

    private class CommitFeedbackHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String response) throws Exception {
            JSONObject jsonObj = new JSONObject(response);
            int status = jsonObj.optInt("status");
            String data = jsonObj.optString("data");
            // Only status 1 counts as accepted: it confirms and closes the screen. Any other
            // status shows the server's "data" text, or nothing if that is empty, and the screen
            // stays open.
            switch (status) {
                case 1:
                    Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    if (!TextUtils.isEmpty(data)) {
                        showToast(data);
                    }
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // The generic failure toast appears only when HttpUtil.hasShowErrorToast reports that
            // it has not already shown a message for this error, so the user never gets two
            // toasts.
            if (!HttpUtil.hasShowErrorToast(e)) {
                Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
