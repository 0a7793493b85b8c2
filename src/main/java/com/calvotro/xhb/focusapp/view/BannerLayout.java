/*
 * Shows an auto-advancing picture carousel with a title line, a tag view and one dot per item.
 * setData hands the items to the adapter, builds the dots and jumps the pager to a middle position
 * so the user can swipe far in either direction. The adapter reports 1000 pages per item and maps
 * each page back to a real item with a modulo, reusing one ImageView per item. A Handler message
 * posted every delayTime milliseconds moves one page forward; any scroll cancels it and the idle
 * state posts it again. After setActivityPager, pages only advance while that outer pager shows
 * the given page.
 */
package com.calvotro.xhb.focusapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.HeadPic;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.ImageUtils;
import com.calvotro.xhb.focusapp.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class BannerLayout extends LinearLayout{
    private TextView titleTxt;
    private ViewPager viewPager;
    private ViewPager activityViewPager;
    /**
     * Outer pager page on which this banner may advance; BannerHandler compares it with the outer
     * pager's current item.
     */
    private int currentPage;
    private LinearLayout indicatorLayout;
    private List<HeadPic> dataList = new ArrayList<>();
    private MyPagerAdapter adapter;
    /**
     * Milliseconds between automatic advances, used both by start and by the re-post when
     * scrolling goes idle.
     */
    private int delayTime = 5000;
    private Context context;
    /**
     * Middle of the adapter's size * 1000 pages; e.g. 4 items give 2000, and 2000 % 4 == 0 lands
     * on item 0.
     */
    private int initItem;
    @SuppressLint("HandlerLeak")
    private Handler handler = new BannerHandler();
    private List<ImageView> indicatorList = new ArrayList<>();
    private View bannerTag;

    public BannerLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * When linked, a timer tick while the outer pager shows another page is dropped without
     * re-posting, so the loop pauses until start or an idle scroll state posts again.
     */
    public void setActivityPager(ViewPager viewPager,int page){
        activityViewPager = viewPager;
        currentPage = page;
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.banner_header, this);
        bannerTag = findViewById(R.id.bannerTag);
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager1);
        ViewGroup.LayoutParams layoutParams=viewPager.getLayoutParams();
        // Keeps a fixed aspect ratio; e.g. a 1080 px wide screen gives a 568 px tall pager.
        layoutParams.height= (int) (ScreenUtils.getScreenWidth(context)/1.9);
        viewPager.requestLayout();
        adapter = new MyPagerAdapter(context);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * The list must hold at least one item, because dot 0 is read directly and positions are taken
     * modulo its size. The dots must exist before dot 0 is selected, and the adapter must hold the
     * data before the jump to initItem.
     */
    public void setData(List<HeadPic> dataList) {
        this.dataList = dataList;
        addIndicator(dataList);
        viewPager.setAdapter(adapter);
        adapter.setData(dataList);
        // initItem is a multiple of the item count, so the first page shown is item 0 and the
        // first dot matches it.
        indicatorList.get(0).setSelected(true);
        initItem = dataList.size() * 500;
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(initItem);
        // Restarts the timer from zero for the new data.
        start();
    }

    /**
     * Old dots are removed first, so repeated setData calls don't stack them; each dot gets 3 dp
     * of margin on both sides.
     */
    private void addIndicator(List<HeadPic> dataList) {
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtil.dip2px(3);
        layoutParams.rightMargin = DensityUtil.dip2px(3);

        indicatorLayout.removeAllViews();
        indicatorList.clear();
        for (int i = 0; i < dataList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.indicator_selector);
            indicatorLayout.addView(imageView, layoutParams);
            indicatorList.add(imageView);
        }
    }

    public void start() {
        if (handler != null) {
            // Clears any pending tick first, so only one message loop ever runs; without it each
            // extra start call would add a parallel loop and speed up the turning.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, delayTime);
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    class BannerHandler extends Handler {
        public void handleMessage(Message msg) {
            if(activityViewPager == null || activityViewPager.getCurrentItem() == currentPage){
                // With size * 1000 pages and a start at size * 500, there are about size * 500
                // forward steps before the end is reached.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                // Re-posting from inside the handler is what keeps the loop going.
                handler.sendEmptyMessageDelayed(0, delayTime);
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Resume the timer after a drag or settle, and cancel it
            // while moving.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                handler.sendEmptyMessageDelayed(0, delayTime);
            } else {
                handler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps a virtual page to a real item; e.g. page 2003 with 4 items is item 3.
            position = position % dataList.size();
            for (int i = 0; i < indicatorList.size(); i++) {
                indicatorList.get(i).setSelected(i == position);
            }
            HeadPic model = dataList.get(position);
            // The tag view is shown only for items whose type is "2" or "ad".
            boolean visible = ("2".equals(model.getType()) || "ad".equals(model.getType()));
            bannerTag.setVisibility(visible ? View.VISIBLE : View.GONE);
            titleTxt.setText(model.getTitle());
        }

    }

    public class MyPagerAdapter extends PagerAdapter {
        private List<HeadPic> dataList;
        private Context context;
        /**
         * One view per real item, shared by every virtual page that maps to that item.
         */
        private List<ImageView> imageList = new ArrayList<>();

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Rebuilds all item views, each with a click listener bound to its own HeadPic; a null
         * list leaves no views, and getCount then returns 0.
         */
        public void setData(List<HeadPic> dataList) {
            this.dataList = dataList;
            imageList.clear();
            if(dataList != null){
                for (int i = 0; i < this.dataList.size(); i++) {
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setOnClickListener(new MyOnClickListener(this.dataList.get(i)));
                    imageList.add(imageView);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // e.g. 5 items give 5000 pages.
            return dataList != null ? dataList.size() * 1000 : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            position = position % dataList.size();
            ImageView v = imageList.get(position);
            // A shared view can still be attached for another virtual page, so it is added, and
            // its image loaded, only when it has no parent.
            if (v.getParent() == null) {
                container.addView(v);
                ImageUtils.displayImage(v, dataList.get(position).getBigThumb());
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the shared view by real index, unless the current page or a neighbour still
            // uses it (with three items or fewer, or right after the jump to initItem); that view is
            // laid out again at its page instead.
            for (int i = viewPager.getCurrentItem() - 1; i <= viewPager.getCurrentItem() + 1; i++) {
                // e.g. with 3 items, current page 1500 and position 1497, the loop checks 1499,
                // 1500 and 1501; 1500 % 3 equals 1497 % 3, so the view stays attached.
                if (i % dataList.size() == position % dataList.size()) {
                    container.requestLayout();
                    return;
                }
            }
            container.removeView(imageList.get(position % dataList.size()));
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged drop and rebuild every page instead of keeping the old
            // ones.
            return POSITION_NONE;
        }

    }

    /**
     * Copies the HeadPic fields into a News and passes it with the banner's context to
     * CommonUtil.BigItemClick.
     */
    private class MyOnClickListener implements OnClickListener {
        private HeadPic headPic;

        private MyOnClickListener(HeadPic headPic) {
            this.headPic = headPic;
        }

        @Override
        public void onClick(View view) {
            News news = new News();
            news.setId(headPic.getId());
            news.setType(headPic.getType());
            news.setAdIo(headPic.getAdIo());
            news.setTitle(headPic.getTitle());
            news.setAdUrl(headPic.getAdUrl());
            news.setBigThumb(headPic.getBigThumb());
            CommonUtil.BigItemClick(context, news);
        }
    }
}
