/*
 * Shows a single order's details. The order id comes from the launching intent and is posted with
 * the current user's token to the order-detail endpoint. A status-1 reply's data is parsed with
 * fastjson into OrderDetail and copied into the text views and header image. With no logged-in
 * user, the login screen is opened instead and no request is made.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.OrderDetail;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Used both as the intent extra key and as the request parameter name in loadData.
     */
    public static final String ORDER_ID = "order_id";

    private ImageView image;
    private TextView billNomTxt;
    private TextView activityNameTxt;
    private TextView timeTxt;
    private TextView addressTxt;
    private TextView peopleCountTxt;
    private TextView feeTxt;
    private TextView nameTxt;
    private TextView telTxt;
    private TextView noteTxt;

    private View loadFailLayout;
    private View loadingLayout;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setStateBarColor(getResources().getColor(R.color.style_base));
        // This is null when the caller did not put the extra; the request is still sent with it.
        orderId = getIntent().getStringExtra(ORDER_ID);
        initView();
        loadData();

    }

    public void initView() {
        image = (ImageView) findViewById(R.id.image);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // The header height is the screen width divided by 1.7, for example 1080 px gives 635;
        // requestLayout applies the changed params.
        params.height = (int)(getResources().getDisplayMetrics().widthPixels/1.7);
        image.requestLayout();
        billNomTxt = findViewById(R.id.billNomTxt);
        activityNameTxt = findViewById(R.id.activityNameTxt);
        timeTxt = findViewById(R.id.timeTxt);
        addressTxt = findViewById(R.id.addressTxt);
        peopleCountTxt = findViewById(R.id.peopleCountTxt);
        feeTxt = findViewById(R.id.feeTxt);
        nameTxt = findViewById(R.id.nameTxt);
        telTxt = findViewById(R.id.telTxt);
        noteTxt = findViewById(R.id.noteTxt);
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadingLayout = findViewById(R.id.view_loading);

    }

    public void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put(ORDER_ID, orderId);
        User user = MyApplication.getInstance().getCurrentUser();
        String url = ActionURL.ORDER_DETAIL;
        if (user != null) {
            params.put("token", user.getToken());
            HttpUtil.post(context, url, params, new MyHttpHandler());
        } else {
            // This activity stays open underneath, and nothing shown here reloads the data after
            // login.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    public void updateUI(OrderDetail orderDetail) {
        ImageLoader.getInstance().displayImage(orderDetail.getFile(), image, CommonUtil.getImageBuilder().build());
        billNomTxt.setText(orderDetail.getOrder_no());
        activityNameTxt.setText(orderDetail.getActivity_name());
        // Start and end times are joined into one range with a dash between them.
        timeTxt.setText(orderDetail.getActivity_start_time() + " - " + orderDetail.getActivity_end_time());
        addressTxt.setText(orderDetail.getActivity_address());
        peopleCountTxt.setText(orderDetail.getActivity_num());
        feeTxt.setText(orderDetail.getActivity_price());
        nameTxt.setText(orderDetail.getName());
        telTxt.setText(orderDetail.getPhone());
        noteTxt.setText(orderDetail.getBeizhu());
    }


    private class MyHttpHandler extends HttpResponseHandler{

        @Override
        public void onSuccess(String response) throws Exception {
            JSONObject json = new JSONObject(response);

            int status = json.optInt("status");
            String data = json.optString("data");
            // Only status 1 counts as success; on any other status the loading view stays visible
            // and only the message toast is shown.
            if (status != 1) {//status为0表示有错误发生
                if (!TextUtils.isEmpty(data)) {
                    showToast(data);
                }
            } else {//1为正确
                // The loading view is hidden only here; when parsing yields null, the fail layout
                // is shown instead of the details.
                OrderDetail orderDetail = JSON.parseObject(data, OrderDetail.class);
                loadingLayout.setVisibility(View.GONE);
                if (orderDetail != null) {
                    updateUI(orderDetail);
                } else {
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // Skips this toast when HttpUtil has already shown an error toast for the same
            // failure.
            if (!HttpUtil.hasShowErrorToast(t)) {
                Toast.makeText(context, "获取订单失败", Toast.LENGTH_LONG).show();
            }
        }
    }

}
