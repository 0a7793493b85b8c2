/*
 * Supplies pages for a ViewPager that shows one item's thumbnails as a carousel; tapping a page's
 * image opens that item's detail screen. setData stores the item id and thumbnails and inflates
 * one page view per thumbnail. instantiateItem and destroyItem then add and remove those same
 * views, so a page keeps its view for the adapter's lifetime. updateCover resizes the images so
 * the current page fills its slot and its neighbours sit shrunk against the near edges. setData
 * must run before the pager reads the count, since getCount uses the thumbnail array.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.Pic;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PicPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Pre-inflated page views, indexed by position; instantiateItem, destroyItem and updateCover
     * all index into it.
     */
    private List<View> views = new ArrayList<>();
    private DisplayImageOptions options;
    private Pic.Thumb[] thumbs;
    private int itemWidth, itemHeight;
    private float density;

    private String id;

    public PicPagerAdapter(Context context) {
        this.context = context;
        options = CommonUtil.getImageBuilder().build();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pages are 73% of the screen width at a 1.72 ratio: 1080 pixels gives 788 wide, and 788 /
        // 1.72 gives 458 high.
        itemWidth = (int) (dm.widthPixels * 0.73);
        itemHeight = (int) (itemWidth / 1.72);
        density = dm.density;
    }

    public void setData(String id, Pic.Thumb[] thumbs) {
        this.id = id;
        this.thumbs = thumbs;
        // One view is added per thumbnail, so pager position i maps to views.get(i) and thumbs[i].
        for (int i = 0; i < thumbs.length; i++) {
            views.add(LayoutInflater.from(context).inflate(R.layout.item_pager_img, null));
        }
    }

    @Override
    public int getCount() {
        return thumbs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, since instantiateItem returns the root view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = views.get(position);
        TextView countTxt = (TextView) rootView.findViewById(R.id.countTxt);
        // Every page shows the total thumbnail count followed by a unit suffix, not the page's own
        // index.
        countTxt.setText(getCount() + " 张");

        ImageView bgImg = (ImageView) rootView.findViewById(R.id.img);
        Pic.Thumb thumb = thumbs[position];

        // The listener opens the detail screen for the item id, whichever thumbnail was tapped.
        bgImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("news_id", id);
                context.startActivity(intent);
            }
        });

        // A null thumbnail leaves the image view as it was, with the click listener still
        // attached.
        if (thumb != null)
            ImageLoader.getInstance().displayImage(thumb.getImg(), bgImg, options);

        container.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view stored for this position, the same instance instantiateItem added.
        container.removeView(views.get(position));
    }

    /**
     * The current page fills its parent with its cover hidden; others shrink
     * to 87.5%, e.g. 788 x 458 becomes 689 x 400, and show the cover.
     */
    public void updateCover(int currentItem) {
        // The shrunk size is 87.5% of the base item size, truncated to whole pixels.
        int w = (int) (itemWidth * 0.875f);
        int h = (int) (itemHeight * 0.875f);
        RelativeLayout.LayoutParams params;

        for (int i = 0; i < views.size(); i++) {
            View rootView = views.get(i);

            // The current page uses MATCH_PARENT on both axes; every other page gets the fixed
            // shrunk size.
            params = new RelativeLayout.LayoutParams(i == currentItem ? RelativeLayout.LayoutParams.MATCH_PARENT : w, i == currentItem ? RelativeLayout.LayoutParams.MATCH_PARENT : h);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // The page before the current one hugs its slot's right edge and the page after hugs
            // the left edge. Each keeps a 5 dp gap (15 px at density 3), so both sit close to the
            // current page.
            if (i == currentItem - 1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = (int) (5 * density);
            } else if (i == currentItem + 1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = (int) (5 * density);
            }

            ImageView img = (ImageView) rootView.findViewById(R.id.img);
            img.setLayoutParams(params);

            View cover = rootView.findViewById(R.id.cover);
            cover.setVisibility(i == currentItem ? View.GONE : View.VISIBLE);
        }
    }

}
