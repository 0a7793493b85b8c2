/*
 * Shows a header and a paged, vertical list of articles for the OtherArticle passed in the intent.
 * The intent's type string decides whether the page behaves as a writer page or a source page.
 * onCreate reads the extras, builds the header, toolbar and list, then requests page 1. Each
 * request posts the id, type, a limit of 20 and a page number, and ListHandler either fills the
 * header and list or switches to the failure or empty layout. The page counter, isRefresh and the
 * shared datas list carry state between the loading listener and the response handler, which use
 * it to replace or append rows and to choose the next page.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.AppBarStateChangeListener;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.my.OtherUserInfoActivity;
import com.calvotro.xhb.focusapp.util.DensityUtils;
import com.calvotro.xhb.focusapp.util.ImageUtils;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.StatusBarCompat;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AuthorArticleActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    /**
     * Intent extra keys read in onCreate.
     */
    public static final String AUTHOR_ARTICLE = "author article";
    public static final String TYPE="type";
    private OtherArticle otherArticle;
    private ImageView authorImage;

    private ImageView friendsIcon;
    private TextView friendsNameTv;
    private TextView friendsDecTv;
    private TextView articleCountTv;
    private String description;
    /**
     * The same list instance is handed to the adapter, so ListHandler edits it in place and only
     * has to notify the adapter.
     */
    private ArrayList<News> datas=new ArrayList<>();
    /** 当前的页数 */
    private int page=1;
    /** 是否为刷新加载 */
    private boolean isRefresh = false;
    private View loadFailLayout;
    private View loadNullLayout;
    private View loadingLayout;
    private XRecyclerView recyclerView;
    private AuthorAdapter adapter;
    /**
     * True only when the type extra equals "writer". It selects the header layout and decides
     * whether the background image, the article count and the profile link are used.
     */
    private boolean isWriter;

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_author);
        context = this;

        Serializable ob = getIntent().getSerializableExtra(AUTHOR_ARTICLE);
        // The extra is kept only if it is an OtherArticle.
        if (ob instanceof OtherArticle) {
            otherArticle = (OtherArticle) ob;
        }
        type = getIntent().getStringExtra(TYPE);
        isWriter = "writer".equals(type);

        // Views must exist first, because loading immediately toggles loadingLayout and the other
        // state layouts.
        initView();
        loadFirstPageData();

    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.left_menu_arrow);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener());

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER_HORIZONTAL);
        toolbar.setTitleMargin(DensityUtils.dp2Px(context,-20.0F),0,0,0);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The name appears in the bar only when the app bar is fully collapsed. In the
                // expanded and intermediate states the title is cleared.
                if (state == State.EXPANDED) {
                    //展开状态
                    collapsingToolbarLayout.setTitle("");
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    collapsingToolbarLayout.setTitle(otherArticle.getName());
                } else {
                    //中间状态
                    collapsingToolbarLayout.setTitle("");
                }
            }
        });

    }


    private void initRecyclerView() {
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        // Pull-to-refresh is off, so in practice new requests come from load-more, the retry
        // layouts and onCreate.
        recyclerView.setPullRefreshEnabled(false);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //RecyclerView设置加载Loading样式
        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setArrowImageView(R.drawable.arrow_down);
        recyclerView.setLoadingListener(new RefreshLoadingListener());
        // showLabel true makes every row show its category label.
        adapter = new AuthorAdapter(context,true, datas);
        recyclerView.setAdapter(adapter);
    }

    public void initView() {
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.view_loading);
        initHeaderView();
        initToolBar();
        initRecyclerView();
    }

    private void initHeaderView() {
        StatusBarCompat.setTranslucentStatus(getWindow(), true);
        FrameLayout layout = (FrameLayout)findViewById(R.id.titleLayout);
        // inflate with a non-null root attaches the header to titleLayout and returns titleLayout
        // itself. As a result, v and the params below belong to the FrameLayout, not to the
        // header.
        View v = LayoutInflater.from(context).inflate(isWriter?R.layout.author_header_view:R.layout.source_header_view, layout);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Height is the screen width divided by 2.14. For example, 1080px wide gives (int) 504.67
        // = 504px.
        params.height=(int)(getResources().getDisplayMetrics().widthPixels/2.14);
        v.requestLayout();
        // These views come from the header just inflated, so the lookups must follow the
        // inflation.
        authorImage = (ImageView) findViewById(R.id.authorImage);
        friendsNameTv = (TextView) findViewById(R.id.friendsNameTv);
        friendsNameTv.setOnClickListener(this);
        friendsDecTv = (TextView)findViewById(R.id.friendsDecTv);

        friendsIcon = (ImageView) findViewById(R.id.friendsIcon);
        friendsIcon.setOnClickListener(this);

        articleCountTv = (TextView)findViewById(R.id.articleCountTv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon and the name open a profile only on writer pages. On source pages the click
            // does nothing.
            case R.id.friendsIcon:
            case R.id.friendsNameTv:
                if (isWriter) {
                    Intent intent = new Intent(context, OtherUserInfoActivity.class);
                    intent.putExtra("userId", otherArticle.getId());
                    context.startActivity(intent);
                }
                break;
            // Both the failure and empty layouts act as retry buttons that restart from page 1.
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
                break;
        }
    }


    class NavigationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

            }
            // Returns false so no menu click is treated as handled.
            return false;
        }
    }


    public void loadFirstPageData() {
        // The loading layout is shown here and hidden by ListHandler on success and in
        // updateFailureState.
        loadingLayout.setVisibility(View.VISIBLE);
        page = 1;
        loadData(page);
    }

    /**
     * The parameter shadows the page field. Callers pass the field, and ListHandler reads and
     * advances the field.
     */
    public void loadData(int page) {
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", otherArticle.getId());
        params.put("type",type);
        params.put("limit", 20);
        params.put("page", page);

        HttpUtil.post(context, ActionURL.ARTICLE_lIST, params, new ListHandler());
    }

    /**
     * Runs on every successful page, so the header is rewritten each time. org.json's optString
     * yields "" for a missing key.
     */
    public void setHeaderData(JSONObject object) {
        if(!isWriter){
            // Only source pages load a background image into the header.
            ImageOptions options = new ImageOptions.Builder()
                    .setFadeIn(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.drawable.item_default_image)
                    .setFailureDrawable(new ColorDrawable(0xFF9B2928))
                    .build();
            x.image().bind(authorImage, object.optString("bgm"), options);
        }
        friendsNameTv.setText(object.optString("name"));
        description = object.optString("description");
        friendsDecTv.setText(description);
        ImageUtils.displayRoundImage(friendsIcon, object.optString("icon"));
        if(isWriter){
            // Only writer pages show the article count.
            articleCountTv.setText("文章："+object.optInt("articleTotal"));
        }
    }

    private class ListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String result) throws Exception {
            JSONObject jsonObj = new JSONObject(result);
            // Only status 1 counts as success. Any other status goes to updateFailureState(false),
            // which shows the empty layout when there are no rows yet.
            int status = jsonObj.optInt("status");
            if (status == 1) {
                loadFailLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                JSONObject data = jsonObj.optJSONObject("data");
                setHeaderData(data);
                List<News> article = JsonUtil.toBeanList(data.getString("list"),
                        new TypeToken<List<News>>() {
                        });

                // A refresh or the first page replaces the list; otherwise items are appended.
                if (isRefresh || page == 1) {
                    // For example, the first load has page 1, so the list is cleared, up to 20
                    // items are added and page becomes 2. The next load-more asks for page 2,
                    // which is neither a refresh nor page 1, so those items are appended and page
                    // becomes 3.
                    datas.clear();
                }
                if (article != null && article.size() != 0) {
                    datas.addAll(article);
                    // Page advances only when items arrived. An empty page leaves it unchanged, so
                    // the next load-more asks for the same page again.
                    page++;
                }
                // The empty layout is shown only when no rows remain after this page.
                loadNullLayout.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
                if (adapter == null) {
                    adapter = new AuthorAdapter(context,false, datas);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (!recyclerView.isShown()) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Ends the refresh or load-more indicator whether or not items arrived.
                recyclerView.refreshComplete();
            } else {
                updateFailureState(false);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            updateFailureState(true);
        }

        /**
         * Rows already loaded take priority, so both state layouts stay hidden. With no rows, a
         * request failure shows the failure layout and a non-success status shows the empty
         * layout.
         */
        private void updateFailureState(boolean isFailure) {
            loadingLayout.setVisibility(View.GONE);
            if (!datas.isEmpty()) {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            } else if (isFailure) {
                // 如果第一页加载失败, 显示加载失败
                loadFailLayout.setVisibility(View.VISIBLE);
                loadNullLayout.setVisibility(View.GONE);
            } else {
                loadFailLayout.setVisibility(View.GONE);
                // 没有加载到数据
                loadNullLayout.setVisibility(View.VISIBLE);
            }
            recyclerView.refreshComplete();
        }
    }





    class RefreshLoadingListener implements XRecyclerView.LoadingListener {

        @Override
        public void onRefresh() {
            // Marks the response as a refresh so ListHandler clears the list before adding items.
            isRefresh = true;
            loadData(page);
        }

        @Override
        public void onLoadMore() {
            // Marks the response as an append so existing rows stay unless page is 1.
            isRefresh = false;
            loadData(page);
            // Logs the page field after the request has been issued.
            Log.e("mytag","Page:"+page);
        }
    }

}
