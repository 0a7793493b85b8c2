/*
 * Shows one group's page: the group's header info and a paged list of its posts, loaded 20 posts
 * per request. The group id and name come from the starting intent. Every onResume reloads page 1,
 * and onLoadMore requests the list's current page while no request is pending. ListHandler parses
 * each reply, fills the header from page 1, filters and adds posts, moves the top layout into the
 * list as a header, and toggles the loading, failure and no-data views. A page-1 reply with no
 * posts detaches the adapter, and the next successful reply recreates it.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.BanKuai;
import com.calvotro.xhb.focusapp.model.Group;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GroupActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    //启动Intent
    public static final String GROUP_ID = "group_id";
    private GroupAdapter adapter;
    private XListView xlistview;
    //	顶部信息
    private ImageView groupIcon;
    private TextView groupNameTxt;
    private TextView descriptionTxt;
    private ViewGroup baseLayout;
    private View topLayout;
    //	定义在xml中
    private View loadingLayout;
    private View loadFailLayout;
    private View loadNullLayout;
    //	后台加载维护
    private boolean mLoading;
    private DisplayImageOptions options;
    /**
     * Set from group_data on each page-1 reply.
     */
    private Group group;
    /**
     * Null if the extra is absent; it is sent as group_id on every request and passed on to the
     * contribute and master screens.
     */
    private String groupId;
    private String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        Intent intent = getIntent();
        groupId = intent.getStringExtra(GROUP_ID);
        groupName = intent.getStringExtra("group_name");
        options = CommonUtil.getImageBuilder().build();
        initView();
    }

    private void initView() {
        baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
        //顶部信息
        topLayout = findViewById(R.id.topLayout);
        groupNameTxt = (TextView) findViewById(R.id.groupNameTxt);
        groupNameTxt.setText(groupName);
        groupIcon = (ImageView) findViewById(R.id.groupIcon);
        descriptionTxt = (TextView) findViewById(R.id.descriptionTxt);

        findViewById(R.id.postBtn).setOnClickListener(this);
        findViewById(R.id.masterBtn).setOnClickListener(this);
        TextView loadNoDataHint = (TextView) findViewById(R.id.loadNoDataHint);
        loadNoDataHint.setText("暂无帖子");
        //listView
        initListView();
    }

    /**
     * 初始化
     */
    private void initListView() {
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.view_loading);
        xlistview = (XListView) findViewById(R.id.xListView1);
        xlistview.setVisibility(View.GONE);
        adapter = new GroupAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        // Pull-to-refresh is off, so reloads come from onResume and onActivityResult.
        xlistview.setPullRefreshEnable(false);
        xlistview.setOnItemClickListener(new PostItemClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the posts after coming back from the contribute,
        // login, master or detail screens.
        loadData();
    }

    /**
     * 加载首页数据
     */
    public void loadData() {
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        // The list is reset to page 1 before the request, so the handler reads the group header
        // and replaces the posts.
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    /**
     * 加载页面
     */
    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("group_id", groupId);
        User u = MyApplication.getInstance().getCurrentUser();
        if (u != null) {
            // The token is sent only when a user is signed in; requests made without a user omit
            // it.
            params.put("token", u.getToken());
        }
        params.put("page", page);
        // Fixed page size of 20; the number of pages comes back in the reply's pages field.
        params.put("limit", 20);
        HttpUtil.post(context, ActionURL.GROUP, params, new ListHandler());
    }

    @Override
    public void onRefresh() {
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Skipped while a request is pending, so reaching the end of the list does not send the
        // same page twice.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

    class PostItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows come before the posts, so the click position is shifted back to an
            // adapter index. A negative result means a header was tapped, and nothing opens.
            position -= xlistview.getHeaderViewsCount();
            if (position > -1) {
                BanKuai banKuai = adapter.getItem(position);
                Intent intent = new Intent(context, PostsDetailActivity.class);
                intent.putExtra("post_id", banKuai.getId());
                startActivity(intent);
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.postBtn:
                // Signed-in users go to the contribute screen with the group id, and others go to
                // login first. Both screens are started with request code 1.
                if (MyApplication.getInstance().getCurrentUser() != null) {
                    intent = new Intent(this, Group_ContributeActivity.class);
                    intent.putExtra("id", groupId);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                }
                startActivityForResult(intent, 1);
                break;
            case R.id.masterBtn:
                intent = new Intent(this, Group_MasterActivity.class);
                intent.putExtra(GROUP_ID, groupId);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from the started screen triggers a refresh through the list view.
        if (resultCode == 1) {
            xlistview.onRefresh();
        }
    }

    /**
     * Applies a post-list reply to the screen. It handles page 1 and later pages, branching on the
     * list's current page.
     */
    private class ListHandler extends HttpResponseHandler {

        class BanKuaiListType extends TypeToken<List<BanKuai>> {
        }

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            // Any status other than 1 counts as an empty result, shown as the no-data view when no
            // posts are held.
            if (status != 1) {
                //大列表更新失败状态
                updateFailureState(false);
                return;
            }
            loadFailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            JSONObject data = json.optJSONObject("data");

            // Group header data is only applied on page-1 replies.
            if (xlistview.getCurrentPage() == 1) {
                group = JsonUtil.toBean(data.getString("group_data"), Group.class);
                ImageLoader.getInstance().displayImage(group.getPic(), groupIcon, options);
                String description = group.getDescription();
                // An empty or null description becomes an empty string, so the view shows nothing.
                description = TextUtils.isEmpty(description) ? "" : description;
                descriptionTxt.setText(description);

            }
            // Passed to the list on every successful reply, so the page count follows the latest
            // reply.
            xlistview.setPageCount(data.getInt("pages"));
            List<BanKuai> list = JsonUtil.toBeanList(data.getString("list"), new BanKuaiListType());
            //上次无数据时adapter被置为null，这里重新创建
            if (adapter == null) {
                adapter = new GroupAdapter(context);
                xlistview.setAdapter(adapter);
            }
            // A refresh or a page-1 load replaces the posts; later pages append to them.
            if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                adapter.clear();
            }
            if (list != null && list.size() != 0) {
                //过滤帖子
                for(int i = 0; i < list.size(); i++){
                    BanKuai banKuai = list.get(i);
                    // Posts whose description contains either phrase are dropped. i is stepped
                    // back after a removal so the element that shifts into slot i is still
                    // checked. Example: removing index 1 of [a, b, c] moves c to index 1, and i--
                    // followed by i++ tests it.
                    if(banKuai.getDescription().contains("时时彩") || banKuai.getDescription().contains("足球加v")){
                        list.remove(i);
                        i--;
                    }
                }

                adapter.addAll(list);
                //头部信息在第1页一次添加
                if (xlistview.getCurrentPage() == 1) {
                    // topLayout is detached from baseLayout first because a view can have only one
                    // parent. It is then given list layout params so it can serve as a list
                    // header.
                    baseLayout.removeView(topLayout);
                    topLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

                    // Added only when the header count is 1. Once topLayout is in, the count is
                    // higher, so later page-1 loads skip the add.
                    if (xlistview.getHeaderViewsCount() == 1)
                        xlistview.addHeaderView(topLayout);
                }
            }

            loadFailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            // The list stays hidden when there are no posts, which leaves the no-data view in
            // place.
            if (!xlistview.isShown() && adapter.getCount() != 0) {
                xlistview.setVisibility(View.VISIBLE);
            }
            xlistview.update(true);
            //首页无数据的时候，移除adapter
            if ((list == null || list.size() == 0) && xlistview.getCurrentPage() == 1) {
                // An empty page 1 detaches the adapter from the list; the null check near the
                // start of the next successful reply builds a new one.
                adapter = null;
                xlistview.setAdapter(adapter);
            }
            //adapter可能为null，需要先检查
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            mLoading = false;
        }

        /**
         * Hides the loading view and picks the overlay. With posts held, neither overlay shows;
         * otherwise fail true selects the failure view and false the no-data view. A null adapter
         * after an empty page 1 counts as no posts.
         */
        private void updateFailureState(boolean fail) {
            loadingLayout.setVisibility(View.GONE);
            if (adapter != null && !adapter.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } else {
                if (fail) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                } else {
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.VISIBLE);
                }
            }
            xlistview.update(false);
        }

        @Override
        public void onFailure(Throwable error) {
            // A failed request shows the failure view when no posts are held, and clears mLoading
            // so loading can be tried again.
            updateFailureState(true);
            mLoading = false;
        }
    }


}
