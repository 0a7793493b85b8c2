/*
 * Shows a dialog for reporting the item whose id is passed in. The user picks a reason from a
 * dropdown, may add text, and sends. initView builds the reason buttons inside a ScrollView, and
 * the PopupWindow that shows them is created on the first tap of the reason row. Each reason
 * button sets type to its position plus one. report refuses to send while type is still 0;
 * otherwise it posts token, type, yid and any content, and the handler closes the dialog on status
 * 1.
 */
package com.calvotro.xhb.focusapp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 举报Dialog
 */
public class ReportDialog extends AlertDialog implements View.OnClickListener {

    private EditText contentEdt;
    private Context context;
    private String reportId;

    public ReportDialog(Context context, String id) {
        super(context);
        this.context = context;
        this.reportId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        initView();
    }

    private void initView() {
        // Clearing this flag lets contentEdt bring up the soft keyboard inside the AlertDialog.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        selectReasonLayout = findViewById(R.id.selectReasonLayout);
        selectReasonLayout.setOnClickListener(this);
        findViewById(R.id.cancelBtn).setOnClickListener(this);
        findViewById(R.id.sendBtn).setOnClickListener(this);
        reasonTxt = (TextView) findViewById(R.id.reasonTxt);
        contentEdt = (EditText) findViewById(R.id.contentEdt);
        // The order fixes the codes sent: the first reason becomes type 1 and the last becomes
        // type 5.
        final String reasons[] = {"色情低俗", "广告骚扰", "政治敏感", "欺诈骗钱", "违法（暴力恐怖，违禁品等）"};
        scrollView = new ScrollView(context);
        contentlayout = new LinearLayout(context);
        scrollView.addView(contentlayout);
        contentlayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < reasons.length; i++) {
            View view = inflater.inflate(R.layout.item_dialog_report, null);
            Button button1 = (Button) view.findViewById(R.id.button1);
            button1.setText(reasons[i]);
            // The tag holds the index that the click listener reads back.
            button1.setTag(i);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is a boxed Integer, which this cast unboxes.
                    int index = (int) v.getTag();
                    String reason = reasons[index];

                    // Position plus one, so that 0 keeps meaning that no reason is chosen.
                    type = index + 1;
                    reasonTxt.setText(reason);
                    // popupWindow exists here because these buttons can only be reached through
                    // it.
                    popupWindow.dismiss();
                }
            });
            contentlayout.addView(view);
        }

        reportArrowImage = (ImageView) findViewById(R.id.reportArrowImage);
    }

    private TextView reasonTxt;
    private PopupWindow popupWindow;
    private ScrollView scrollView;
    private LinearLayout contentlayout;
    private View selectReasonLayout;
    private ImageView reportArrowImage;
    /**
     * Stays 0 until a reason is picked; report checks for this.
     */
    private int type;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectReasonLayout:
                // Built on the first tap, when selectReasonLayout has been laid out and getWidth
                // returns its real width.
                if (popupWindow == null) {
                    int width = selectReasonLayout.getWidth();

                    Button button = new Button(context);
                    button.setText("dffs");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, "请填写举报理由", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The popup wraps the ScrollView from initView and matches the width of the
                    // reason row.
                    popupWindow = new PopupWindow(scrollView, width, LinearLayout.LayoutParams.MATCH_PARENT);
                }
                // Each tap toggles the popup and flips the arrow between up and down.
                if (popupWindow.isShowing()) {
                    reportArrowImage.setImageResource(R.drawable.grade_down);
                    popupWindow.dismiss();
                } else {
                    reportArrowImage.setImageResource(R.drawable.grade_up);
                    popupWindow.showAsDropDown(selectReasonLayout);
                }
                break;

            case R.id.cancelBtn:
                dismiss();
                break;
            case R.id.sendBtn:
                report();
                break;
        }
    }

    private void report() {
        if (type == 0) {
            Toast.makeText(context, "请选择举报理由", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, Object> params = new HashMap<>();
            User user = MyApplication.getInstance().getCurrentUser();
            String token = user.getToken();
            String content = contentEdt.getText().toString();

            params.put("token", token);
            params.put("type", type);
            params.put("yid", reportId);
            // Content is optional and is left out of the request when empty.
            if (!TextUtils.isEmpty(content)) {
                params.put("content", content);
            }

            HttpUtil.post(context, ActionURL.USER_REPORT, params, new ReportHandler(), "提交举报中");
        }
    }

    private class ReportHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            String msg = json.optString("data");

            // A status other than 1 means failure; the server text in data is shown if present,
            // and the dialog stays open.
            if (status != 1) {
                if (!TextUtils.isEmpty(msg))
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "举报成功", Toast.LENGTH_LONG).show();
                dismiss();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // The generic message appears only when HttpUtil.hasShowErrorToast returns false.
            if (!HttpUtil.hasShowErrorToast(error))
                Toast.makeText(context, "举报失败", Toast.LENGTH_LONG).show();
        }
    }

}
