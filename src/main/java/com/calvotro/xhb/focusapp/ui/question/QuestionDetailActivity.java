/*
 * Shows one question's header (asker, time, answer count, text) above a paged list of its answers,
 * and posts new answers to it. onCreate reads the question id from the intent and starts two
 * independent POST requests: NewsDetailHandler fills the header or shows the failure layout, and
 * CommentListHandler fills the shared CommentAdapter page by page. The mLoading flag and the
 * handler field tie onRefresh, onLoadMore and loadData together so that page loads do not overlap.
 * checkInput must run before submitComment builds its request, because it fills the content and
 * token fields.
 */
package com.calvotro.xhb.focusapp.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Comment;
import com.calvotro.xhb.focusapp.model.QuestionDetail;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.CommentAdapter;
import com.calvotro.xhb.focusapp.util.L;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QuestionDetailActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Intent extra key under which callers pass the question id as a String.
     */
    public static final String QUESTION_ID = "question";
    private XListView xlistview;
    private TextView timeTxt,replyCountTxt,contentTxt,titleTxt;
    private CommentAdapter adapter;
    private View loadingLayout,loadFailLayout,loadNullLayout,itemLoadNullLayout,inputLayout;
    /**
     * Set to true by loadData; cleared only when the list response is handled, so onLoadMore skips
     * requests while a page is in flight.
     */
    private boolean mLoading;
    private String questionId;
    private QuestionDetail detail;
    private EditText contentEdt;
    private Button submitCommentBtn;
    private InputMethodManager imm;
    /**
     * Both are written by checkInput and then read by submitComment; the token keeps its last
     * value if no user is signed in at the next check.
     */
    private String content,token;
    /**
     * Latest list request, kept so loadData can cancel it before starting another.
     */
    private HttpHandler<String> handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        initView();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        questionId =this.getIntent().getStringExtra(QUESTION_ID);
        if(TextUtils.isEmpty(questionId)){
            finish();//如果id为空，则关闭
        }
        loadHeaderData();
        loadData(xlistview.getCurrentPage());
    }

    private void initView() {
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.view_loading);
        itemLoadNullLayout = LayoutInflater.from(context).inflate(R.layout.loading_null_refresh, null);
        // The "no answers" footer is half the screen tall; on a 1920px-high display it gets 960px.
        itemLoadNullLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels/2));
        TextView nodataTxt = (TextView) itemLoadNullLayout.findViewById(R.id.loadNoDataHint);
        nodataTxt.setText(getString(R.string.hint_no_data_answer));
        nodataTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hint_no_data_sofa, 0, 0);

        xlistview = (XListView) findViewById(R.id.xListView1);
        View headerView = LayoutInflater.from(context).inflate(R.layout.question_detai_header, null);
        // The header is added before setAdapter, which older ListView versions require.
        xlistview.addHeaderView(headerView);
        adapter = new CommentAdapter(context);
        xlistview.setAdapter(adapter);
        timeTxt = (TextView) findViewById(R.id.timeTxt);
        replyCountTxt = (TextView) findViewById(R.id.replyCountTxt);
        contentTxt = (TextView) findViewById(R.id.contentTxt);
        // Hidden until a page of answers or the header data arrives; updateUI and
        // RefreshDoneRunnable both make it visible.
        xlistview.setVisibility(View.GONE);
        xlistview.setXListViewListener(this);

        inputLayout = findViewById(R.id.inputLayout);
        submitCommentBtn = (Button) findViewById(R.id.submitCommentBtn);
        submitCommentBtn.setOnClickListener(this);
        contentEdt = (EditText) findViewById(R.id.contentEdt);
        contentEdt.addTextChangedListener(new ContentTextWatcher());
    }

    /**
     * Requests only the header data; the answer list is loaded separately by loadData.
     */
    private void loadHeaderData() {
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("qid", questionId);
        HttpUtil.post(context, ActionURL.QUESTION_DETAIL, params, new NewsDetailHandler());
    }

    /**
     * Shows the retry view; its click handler in onClick reloads the header.
     */
    private void loadFailed() {
        loadingLayout.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
        loadNullLayout.setVisibility(View.GONE);
    }
    public void updateUI() {
        loadingLayout.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        xlistview.setVisibility(View.VISIBLE);
        // Requires detail to be set, which NewsDetailHandler does just before calling this.
        titleTxt.setText(detail.getNickname()+"的提问");
        timeTxt.setText(detail.getTime());
        replyCountTxt.setText(detail.getTotal()+"人回答");
        contentTxt.setText("问："+detail.getContents());
		/*#start# 改变textView的一部分字的颜色
		 * */
        ForegroundColorSpan fgspan =new ForegroundColorSpan(getResources().getColor(R.color.style_base));
        SpannableString sp = new SpannableString(contentTxt.getText().toString());
        // Colours only the first two characters, the "问：" prefix, leaving the question text in the
        // default colour.
        sp.setSpan(fgspan, 0, "问：".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentTxt.setText(sp);
		/*#end#*/
    }
    @Override
    public void onRefresh() {
		/*
		 刷新前先移除上次加载时添加的"无回答"提示view
		 */
        L.i("footerViewsCount:"+xlistview.getFooterViewsCount());
        // Without this, every refresh that returns no answers would add another copy of the empty
        // footer.
        xlistview.removeFooterView(itemLoadNullLayout);
        L.i("footerViewsCount:"+xlistview.getFooterViewsCount());
        loadData(xlistview.getCurrentPage());
        loadHeaderData();
    }

    @Override
    public void onLoadMore() {
        // Ignores scroll-triggered loads while a request is pending; a refresh bypasses this check
        // because loadData cancels the older request.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

    /**
     * 更新底部评论列表
     * @param page
     */
    public void loadData(int page) {
        mLoading = true;
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("qid",questionId);
        // Each page holds up to 20 answers, and the page number comes from XListView's own
        // counter.
        params.put("limit", 20);
        params.put("page", page);
        //取消之前尚未完成的请求
        if(handler!=null){
            handler.cancel(true);
        }
        handler = HttpUtil.post(context, ActionURL.QUESTION_COMMENT_LIST, params, new CommentListHandler());
    }

    //加载问题头部信息
    private class NewsDetailHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            // A status other than 1 is a failure, and the data field is then parsed as an object
            // whose msg is shown as a toast.
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            String dataStr = json.optString("data");
            if(status != 1){
                JSONObject dataObj = new JSONObject(dataStr);
                String msg = dataObj.optString("msg");
                if(!TextUtils.isEmpty(msg)){
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                loadFailed();
                return;
            }
            // The data string is mapped to the bean that updateUI reads.
            detail = JsonUtil.toBean(dataStr, QuestionDetail.class);
            updateUI();
        }
        @Override
        public void onFailure(Throwable error) {
            if(!HttpUtil.hasShowErrorToast(error)){
                Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
            }
            loadFailed();
        }
    }

    //加载问题的回答列表
    private class CommentListHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            // On a non-success status the list is told the update failed and further page loads
            // are allowed again.
            if(json.optInt("status") != 1){
                updateFailureState(false);
                mLoading = false;
            }else{
                JSONObject data = json.optJSONObject("data");
                JSONObject page = data.getJSONObject("page");
                // Stores the total page count, which the list uses to decide whether more pages
                // exist.
                xlistview.setPageCount(page.getInt("pageTotal"));

                List<Comment> commentList = JsonUtil.toBeanList(data.getString("answerList"), new CommentListType());
                // Old rows are dropped on a refresh or on page 1, so reloading does not duplicate
                // answers.
                if(xlistview.isRefreshing()||xlistview.getCurrentPage()==1){//如果刷新或者是第一页，则清空
                    adapter.clear();
                }
                // An empty or absent answerList adds the "no answers" footer; for example, a first
                // page returning [] clears the adapter and shows only the footer.
                if(commentList==null||commentList.size()==0){//没有数据了,加载无数据提示view
                    xlistview.addFooterView(itemLoadNullLayout);
                }else{
                    adapter.addAll(commentList);
                }
                if(adapter==null){
                    adapter = new CommentAdapter(context);
                    xlistview.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }

                // Marking the load as done is delayed by 300 ms, so mLoading stays true for that
                // time after the rows are added.
                new Handler().postDelayed(new RefreshDoneRunnable(), 300);
            }
        }

        class CommentListType extends TypeToken<List<Comment>> {
        }
        @Override
        public void onFailure(Throwable error) {
            updateFailureState(true);
            mLoading = false;
        }

        /**
         * Both failure paths end here, telling the list the update did not succeed.
         */
        private void updateFailureState(boolean haserror) {
            xlistview.update(false);
        }
        class RefreshDoneRunnable implements Runnable {
            @Override
            public void run() {
                // Shows the list on the first successful page even if the header request failed.
                if(!xlistview.isShown()){
                    xlistview.setVisibility(View.VISIBLE);
                }
                xlistview.update(true);
                mLoading = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both retry views show the loading layout, hide the list and request the header
            // again; the answer list is not reloaded here.
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadingLayout.setVisibility(View.VISIBLE);
                xlistview.setVisibility(View.GONE);
                loadHeaderData();
                break;
            case R.id.submitCommentBtn:
                submitComment();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the trimmed text from checkInput as an answer, or as a reply when the adapter holds a
     * comment being replied to.
     */
    public void submitComment() {
        if(checkInput()){
            HashMap<String,Object> params = new HashMap<String, Object>();
            if(adapter!=null){
                Comment replyComment = adapter.getReplyComment();
                if(replyComment!=null){
                    String aid = replyComment.getAid();
                    // For example, a reply target with aid "0" and id "57" sends aid "57".
                    if("0".equals(aid)){//aid为"0"时改用所回复评论的id
                        aid = replyComment.getId();
                    }
                    if(!TextUtils.isEmpty(aid)){
                        params.put("aid", aid);//若存在，则表示是评论的评论
                    }
                    params.put("nickname", replyComment.getNickname());//所回复用户的昵称
                }
            }
            if(!TextUtils.isEmpty(token)){
                params.put("token", token);
            }
            // puid is sent only once the header has loaded, since it comes from detail.
            if(detail!=null){//问题信息未加载时不带提问用户的id
                params.put("puid", detail.getUid());//提问用户的id
            }
            params.put("qid", questionId);
            params.put("contents", content);
            HttpUtil.post(context, ActionURL.QUESTION_ANSWER, params, new CommentHandler(),"提交评论");
        }
    }

    private class CommentHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            String dataStr = json.optString("data");
            // On failure the raw data string is shown as the message, if the server sent one.
            if(status!=1){
                if(!TextUtils.isEmpty(dataStr)){
                    showToast(dataStr);
                }
            }else{
                showToast("评论发表成功");
                // After a successful post the box is cleared, the keyboard hidden and the list
                // refreshed so the new answer appears.
                contentEdt.setText("");
                imm.hideSoftInputFromWindow(inputLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                xlistview.onRefresh();
            }
        }
        @Override
        public void onFailure(Throwable error) {
            if(!HttpUtil.hasShowErrorToast(error)){
                Toast.makeText(context, "评论发表失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 显示输入法键盘
     */
    public void showInputWindow() {
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        imm.showSoftInput(contentEdt, InputMethodManager.SHOW_IMPLICIT);
    }

    private boolean checkInput() {
        // The text is trimmed first, so input made only of spaces fails the empty check.
        content = contentEdt.getText().toString().trim();
        if(content.length()==0){
            showToast("请输入评论内容");
            return false;
        }
        // The limit counts Java chars: 100 passes and 101 is rejected.
        if(content.length()>100){
            showToast("评论内容不能多于100字");
            return false;
        }
        User user = MyApplication.getInstance().getCurrentUser();
        // Without a signed-in user the token is left as it was, and submitComment omits it when it
        // is empty.
        if(user!=null)token=user.getToken();
        return true;
    }
    class ContentTextWatcher implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enables the button for any non-empty text, including whitespace; checkInput rejects
            // that case later.
            submitCommentBtn.setEnabled(s.length()==0?false:true);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
    }

    /*
	 * 点击评论框以外的区域，隐藏输入法键盘
	 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch is checked: a press outside inputLayout hides the keyboard, then
        // the event is dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(inputLayout, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(inputLayout.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent, the same routing as
        // the base dispatch for non-down events.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    /**
     * Compares the touch coordinates with the view's bounds in the window, using strict
     * inequalities, so a touch on the exact edge counts as outside; a null view returns false, so
     * the keyboard stays open. For example, a 1080x120 bar at top 1700 keeps the keyboard for y
     * 1750 and hides it for y 500.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                //点击的是输入框区域，保留点击EditText事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
