/*
 * A vertical panel for an article's vote, built in code: a title, an option list and a submit
 * button. It stays hidden until updataUiThread finds vote options. Submitting posts the article id
 * and the chosen option, shows the caller's loading view, and on success switches the list to
 * result mode and hides the button. updataUiThread must run before a submit, because submitVote
 * uses the articleId and loadingLayout it stores.
 */
package com.calvotro.xhb.focusapp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.NewsDetail;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 文章的主题投票：有投票选项时显示，选中一项后提交，提交成功显示投票结果
 */
public class Vote4LinearLayout extends LinearLayout {
    private Vote4CharacterListView listView;
    private Button submitBtn;
    private String articleId;
    private View loadingLayout;

    public Vote4LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        TextView titleTxt = new TextView(context);
        titleTxt.setText("主题投票");
        titleTxt.setTextColor(0xff333333);
        titleTxt.setTextSize(16);
        addView(titleTxt);
        listView = new Vote4CharacterListView(context, null);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        submitBtn = new Button(context);
        submitBtn.setText("投票");
        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVote();
            }
        });
        addView(submitBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 根据文章是否有主题投票更新界面
     */
    public void updataUiThread(NewsDetail detail, View loadingLayout) {
        // Stored before the empty check, so even a hidden panel keeps the latest loading view.
        this.loadingLayout = loadingLayout;
        NewsDetail.Child[] child = detail.getChild();
        // With no options the whole panel is hidden, and articleId keeps whatever value it had
        // before.
        if (child == null || child.length == 0) {
            setVisibility(GONE);
            return;
        }
        articleId = detail.getId();
        setVisibility(VISIBLE);
        // Shown again because a successful earlier vote hides the button.
        submitBtn.setVisibility(VISIBLE);
        listView.setData(child, Vote4CharacterListView.TYPE_VOTE);
    }

    private void submitVote() {
        String choose = listView.getChoose();
        // With no option selected, a prompt is shown and no request is sent.
        if (TextUtils.isEmpty(choose)) {
            Toast.makeText(getContext(), "请选择投票选项", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", articleId);
        params.put("vid", choose);
        User user = MyApplication.getInstance().getCurrentUser();
        // The token is sent only for a logged-in user. Without one, the vote is posted without a
        // token.
        if (user != null) {
            params.put("token", user.getToken());
        }
        // Both handler callbacks hide the loading view again.
        loadingLayout.setVisibility(VISIBLE);
        HttpUtil.post(getContext(), ActionURL.SUBMITVOTE, params, new VoteHandler());
    }

    private class VoteHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            loadingLayout.setVisibility(GONE);
            JSONObject json = new JSONObject(content);
            String data = json.optString("data");
            // A status of 1 means "data" is a JSON array of options with results, parsed with Gson
            // through the TypeToken. Any other status shows "data" as the message when it is not
            // empty.
            if (json.optInt("status") == 1) {
                NewsDetail.Child[] child = JsonUtil.toBean(data, new TypeToken<NewsDetail.Child[]>() {
                });
                submitBtn.setVisibility(GONE);
                listView.setData(child, Vote4CharacterListView.TYPE_RESULT);
                Toast.makeText(getContext(), "投票成功", Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(data)) {
                Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            loadingLayout.setVisibility(GONE);
            if (!HttpUtil.hasShowErrorToast(t)) {
                Toast.makeText(getContext(), "投票失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
