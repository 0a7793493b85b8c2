/*
 * Shows one column's detail screen: a header with the column's image, name, article count and
 * description, above a paged list of its articles. onCreate reads the column id from the launching
 * intent and requests page 1. CommentListHandler fills the header from each successful response
 * and appends that page's articles to the datas list, which is shared with the adapter. The page
 * field is advanced only when a response returns articles, so the next load-more asks for the
 * following page. The loading, failure and empty overlays are switched by loadFirstPageData,
 * loadData and the handler.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.AppBarStateChangeListener;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.ColumnDetail;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.AuthorAdapter;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.DensityUtils;
import com.calvotro.xhb.focusapp.util.StatusBarCompat;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ColumnDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Overlay shown when a request fails and no articles are held; tapping it reloads from page 1.
     */
    private View loadFailLayout;
    /**
     * Overlay shown when the column has no articles; tapping it reloads from page 1.
     */
    private View loadNullLayout;
    private View loadingLayout;

    //   封装的RecyclerView
    private XRecyclerView recyclerView;

    private String id;
    //    布局文件控件
    private TextView descriptionTxt;
    private TextView titleTxt;
    private TextView articleCountTxt;
    private AuthorAdapter adapter;
    /**
     * Intent extra key under which the caller passes the column id sent as "id" with each request.
     */
    public static final String ID = "id";
    /**
     * Owned by this activity and handed to AuthorAdapter by reference, so the handler edits it in
     * place and then notifies the adapter.
     */
    private ArrayList<News> datas = new ArrayList<>();
    /**
     * Null until the first successful response; the collapsed toolbar title and the header read
     * from it.
     */
    private ColumnDetail columnDetail;
    private ImageView authorImage;
    /** The next page to request; 1 for the first request. */
    private int page = 1;
    /**
     * Set by the loading listener so the handler clears the old list before adding a refreshed
     * page.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_author);
        id = getIntent().getStringExtra(ID);
        // Must run before the first request, because the response handler writes into the views
        // found here.
        initView();
        loadFirstPageData();
    }

    private void initView() {
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        // The empty-state hint text is swapped for this screen's own message.
        loadingLayout = findViewById(R.id.view_loading);
        ((TextView) findViewById(R.id.loadNoDataHint)).setText(getString(R.string.hint_no_data_my_message));
//        初始化RecyclerView组件
        initRecyclerView();
//        初始化HeaderView
        initHeaderView();
//        初始化ToolBar标题栏
        initToolBar();
    }

    private void initToolBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.left_menu_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //菜单项点击监听，不消费事件
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The result is unused and returning false leaves the menu item unhandled, so taps
                // fall through to any other handler.
                menuItem.getItemId();
                return false;
            }
        });

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER_HORIZONTAL);
        // A negative left margin of 20 dp pulls the collapsed title leftward.
        toolbar.setTitleMargin(DensityUtils.dp2Px(context,-20),0,0,0);
        AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The title appears only once the app bar is fully collapsed; while expanded or
                // mid-scroll it stays blank, so it never duplicates the header's own title.
                if (state == State.EXPANDED) {
                    collapsingToolbarLayout.setTitle("");
                } else if (state == State.COLLAPSED) {
                    // Before the first successful load columnDetail is null, so an empty title is
                    // shown.
                    collapsingToolbarLayout.setTitle(columnDetail == null ? "" : columnDetail.getName());
                } else {
                    collapsingToolbarLayout.setTitle("");
                }
            }
        });
    }

    //    初始化RecyclerView组件
    private void initRecyclerView() {
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
//        关闭下拉刷新功能
        recyclerView.setPullRefreshEnabled(false);
//        支持垂直方向
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setArrowImageView(R.drawable.arrow_down);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // Both paths request the current value of page; onLoadMore uses whichever page the
                // last successful response advanced it to.
                loadData(page);
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadData(page);
                Log.e("mytag", "Page:" + page);
            }
        });
        // The adapter gets the same datas list the handler later clears and fills.
        adapter = new AuthorAdapter(context, false, datas);
        recyclerView.setAdapter(adapter);
    }

    //    初始化HeaderView
    private void initHeaderView() {
//        设置状态栏透明
        StatusBarCompat.setTranslucentStatus(getWindow(), true);
//        将头部布局加载到titleLayout中
        LayoutInflater.from(context)
                .inflate(R.layout.column_detail_header, (FrameLayout) findViewById(R.id.titleLayout));
//        获取图片区域
        View imageLayout = findViewById(R.id.imageLayout);
        ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
//        按屏幕宽度设置图片区域的高度
        layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels / 0.83);
        imageLayout.requestLayout();
//        初始化作者图片
        authorImage = (ImageView) findViewById(R.id.authorImage);
//        初始化标题
        titleTxt = (TextView) findViewById(R.id.titleTxt);
//        初始化一个文章数目
        articleCountTxt = (TextView) findViewById(R.id.articleCountTxt);
//        初始化一个文章描述
        descriptionTxt = new TextView(context);
        descriptionTxt.setBackgroundColor(0xff38373d);
        descriptionTxt.setLineSpacing(0,1.1f);
        descriptionTxt.setTextColor(0xffffffff);
        descriptionTxt.setTextSize(14);
        int padding = DensityUtils.dp2Px(context,12);
        descriptionTxt.setPadding(padding,padding,padding,padding);
//        给recyclerView增加一个headerView
        recyclerView.addHeaderView(descriptionTxt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
          
            case R.id.view_load_fail:
            case R.id.view_load_null:
                // Either overlay acts as a retry button that restarts from the first page.
                loadFirstPageData();
                break;
        }
    }

    //    加载第一页数据
    public void loadFirstPageData() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Resetting page makes the handler treat the reply as a first page and clear the old list.
        page = 1;
        loadData(page);
    }

    /**
     * Hides both overlays before posting the column id, a page size of 20 and the requested page;
     * the reply goes to a new CommentListHandler.
     */
    public void loadData(int currentPage) {
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("limit", 20);
        map.put("page", currentPage);
        HttpUtil.post(context, ActionURL.SPECIAL_ARTICLE_LIST, map, new CommentListHandler());
    }

    private class CommentListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            // Any status other than 1 counts as no data, not a failure, so with an empty list the
            // empty overlay shows rather than the failure one.
            if (status != 1) {
                updateFailureState(false);
                return;
            }
            loadFailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            String data = jsonObject.getString("data");
            columnDetail = JSON.parseObject(data, ColumnDetail.class);
//            加载头部的内容
            updateHeaderView();
            List<News> list = columnDetail.getList();
            // For a first page the previous articles are dropped; for a load-more they are kept
            // and the new page is appended.
            if (isRefresh || page == 1) {
                datas.clear();
            }
            // page advances only when articles came back; for example after page 1 returns 20
            // items page becomes 2, while an empty reply leaves it unchanged.
            if (list != null && list.size() != 0) {
                datas.addAll(list);
                page++;
            }
            // The empty overlay depends on the whole accumulated list, not only on this page.
            loadNullLayout.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
            if (adapter == null) {
                adapter = new AuthorAdapter(context, false, datas);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            if (!recyclerView.isShown()) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Ends the list's loading indicator so another load-more can be triggered.
            recyclerView.refreshComplete();

        }

        //        更新一个头部的内容信息
        private void updateHeaderView() {
            // Image, name, count and description all come from the latest parsed columnDetail; the
            // count is followed by a fixed suffix.
            ImageLoader.getInstance().displayImage(columnDetail.getFile(), authorImage, CommonUtil.getImageBuilder().build());
            titleTxt.setText(columnDetail.getName());
            articleCountTxt.setText(columnDetail.getCount() + "篇文章");
            descriptionTxt.setText(columnDetail.getDescription());
        }

        /**
         * If articles are already shown, both overlays stay hidden and the list stays as it was;
         * only with no articles does isFailure choose between the failure overlay (true) and the
         * empty overlay (false).
         */
        private void updateFailureState(boolean isFailure) {
            loadingLayout.setVisibility(View.GONE);
            if (!datas.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } else if (isFailure) {
                loadFailLayout.setVisibility(View.VISIBLE);
                loadNullLayout.setVisibility(View.GONE);
            } else {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.VISIBLE);
            }
            recyclerView.refreshComplete();
        }

        @Override
        public void onFailure(Throwable error) {
            // A transport failure shows the failure overlay only when no articles are held yet.
            updateFailureState(true);

        }
    }
}
