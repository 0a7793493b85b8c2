/*
 * Home screen that loads the category list from the server and builds one text tab in a horizontal
 * strip and one ViewPager page for each category, with a slide-out left menu. onCreate wires the
 * views and then calls loadCategories, which shows the loading view and posts the request.
 * CategoryHandler either builds the tabs and the adapter or shows the retry view, and tapping the
 * retry view sends the request again. Tab taps move the pager, and PageChangeListener recolours
 * the tabs and restarts the banner on any page after the first. Back closes an open menu before it
 * leaves the screen.
 */
package com.calvotro.xhb.focusapp.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.model.Category;
import com.calvotro.xhb.focusapp.ui.leftMenu.LeftMenuLayout;
import com.calvotro.xhb.focusapp.ui.main.NewsFragment;
import com.calvotro.xhb.focusapp.ui.main.TabPageIndicatorAdapter;
import com.calvotro.xhb.focusapp.util.DensityUtils;
import com.calvotro.xhb.focusapp.util.JsonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页：分类标签 + 各分类的新闻列表(第一页为精选)，左侧菜单
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    private FrameLayout menuLayout;
    private View loadingLayout;
    private View loadFailLayout;
    /**
     * Created in CategoryHandler.onSuccess; the pager has no pages before then, so onPageSelected
     * can only run once this is set.
     */
    private TabPageIndicatorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // The home screen turns off BaseActivity's swipe-to-close, so a horizontal swipe does not
        // close it.
        setSwipeBackEnable(false);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
        menuLayout = (FrameLayout) findViewById(R.id.menuLayout);
        // The menu content is built in code and placed inside menuLayout, whose visibility
        // showMenu switches.
        menuLayout.addView(new LeftMenuLayout(this));
        loadingLayout = findViewById(R.id.view_loading);
        loadFailLayout = findViewById(R.id.view_load_fail);
        // The fail view works as a retry button; see the view_load_fail case in onClick.
        loadFailLayout.setOnClickListener(this);
        findViewById(R.id.menuBtn).setOnClickListener(this);
        findViewById(R.id.menuShade).setOnClickListener(this);
        // Categories are requested on every creation, so tabs and pages appear only after the
        // response arrives.
        loadCategories();
    }

    /**
     * Exposes the category pager to code outside the activity.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBtn:
                // Toggles the menu: it opens when hidden or gone and closes when visible.
                showMenu(menuLayout.getVisibility() != View.VISIBLE);
                break;
            case R.id.menuShade:
                // Tapping the shade behind the open menu closes the menu.
                showMenu(false);
                break;
            case R.id.view_load_fail:
                loadCategories();
                break;
        }
    }

    private void showMenu(boolean show) {
        // The menu and the shade always change visibility together.
        menuLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.menuShade).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // An open menu takes the first back press; only the next press leaves the screen.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            showMenu(false);
        } else {
            super.onBackPressed();
        }
    }

    private void loadCategories() {
        // Both state views are reset first, so a retry from the fail view shows the loading view
        // instead of the error.
        loadingLayout.setVisibility(View.VISIBLE);
        loadFailLayout.setVisibility(View.GONE);
        // Posts an empty parameter map; the reply is handled by CategoryHandler.
        HttpUtil.post(context, ActionURL.CATEGORIES, new HashMap<String, Object>(), new CategoryHandler());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            // The selected tab uses the style_base colour and every other tab a fixed dark grey;
            // the cast holds because onSuccess adds only TextViews to tabLayout.
            tab.setTextColor(i == position ? getResources().getColor(R.color.style_base) : 0xff333333);
        }
    }

    /**
     * Turns the category response into tabs and pages, or shows the retry view when the request or
     * the status fails.
     */
    private class CategoryHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            String data = json.optString("data");
            // Any status other than 1 counts as failure, including a missing status, which optInt
            // reads as 0. The fail view is then shown and the server's data text, if any, is
            // toasted.
            if (json.optInt("status") != 1) {
                onFailure(new Exception(data));
                if (!TextUtils.isEmpty(data)) {
                    showToast(data);
                }
                return;
            }
            loadingLayout.setVisibility(View.GONE);
            // data is parsed as a JSON array of Category objects.
            List<Category> categories = JsonUtil.toBeanList(data, new TypeToken<List<Category>>() {
            });
            // Old tabs are cleared so that a repeated load does not add them twice.
            tabLayout.removeAllViews();
            // Each tab gets 12 dp of horizontal padding; at density 2.0 this is 12 × 2 + 0.5 =
            // 24.5, cast to 24 px.
            int padding = DensityUtils.dp2Px(context, 12);
            for (int i = 0; i < categories.size(); i++) {
                // A final copy of the loop index, so each click listener keeps its own tab's
                // position.
                final int position = i;
                TextView tab = new TextView(context);
                tab.setText(categories.get(i).getName());
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(padding, 0, padding, 0);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The adapter is built from the same category list as the tabs, in the same loop
            // order.
            adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), categories);
            viewPager.setAdapter(adapter);
            // setAdapter does not call onPageSelected, so the tab of the starting page is coloured
            // here.
            selectTab(viewPager.getCurrentItem());
        }

        @Override
        public void onFailure(Throwable t) {
            // Also reached from onSuccess when the status is not 1.
            loadingLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.VISIBLE);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            // 切换到的分类重新开始轮播
            if (position > 0) {
                NewsFragment fragment = (NewsFragment) adapter.getItem(position);
                // When getBannerLayout returns null, nothing is started.
                if (fragment.getBannerLayout() != null) {
                    fragment.getBannerLayout().start();
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
