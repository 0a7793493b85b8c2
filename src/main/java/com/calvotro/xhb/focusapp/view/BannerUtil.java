/*
 * Drives a ConvenientBanner carousel found inside a given view, together with a row of dot images,
 * a title and a tag view from the same view. setData stores its arguments and calls udpateUI.
 * udpateUI rebuilds the dots, sizes the banner, sets its pages through HolderCreator and starts
 * turning every 5000 ms. BOnPageChangeListener keeps the title, the tag and the highlighted dot in
 * step with the selected page, and passes scroll states to the caller's Listener.
 * ItemClickListener opens a news detail screen, a browser or an in-app ad screen, depending on the
 * item's type and AdIo value.
 */
package com.calvotro.xhb.focusapp.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.HeadPic;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.StationAdvertisingActivity;
import com.calvotro.xhb.focusapp.util.DensityUtils;
import com.calvotro.xhb.focusapp.util.ScreenUtils;

import java.util.List;

public class BannerUtil {

    private Context context;
    private View convertView;
    private ConvenientBanner<HeadPic> convenientBanner;
    private List<HeadPic> headPics;
    /**
     * Created once in the constructor and reused by every udpateUI call.
     */
    private CBViewHolderCreator<LocalImageHolderView> cbViewHolderCreator;
    private LinearLayout banner_index;
    private TextView banner_title;
    private DisplayImageOptions options;
    private View banner_tg;
    private Listener onEnableListener;

    public BannerUtil() {
        cbViewHolderCreator = new HolderCreator();
    }

    /**
     * convertView must contain convenientBanner, banner_index, banner_title and banner_tg; options
     * is applied to every page image.
     */
    public void setData(Context context, View convertView, List<HeadPic> headPics, DisplayImageOptions options,
                        Listener onEnableListener) {
        this.context = context;
        this.convertView = convertView;
        convenientBanner = convertView.findViewById(R.id.convenientBanner);
        this.headPics = headPics;
        this.options = options;
        this.onEnableListener = onEnableListener;
        udpateUI();
    }

    public void udpateUI() {
        banner_index = convertView.findViewById(R.id.banner_index);
        banner_index.removeAllViews();
        // One dot per item with a 5 dp left margin; dot 0 starts as chosen to match the first
        // page.
        for (int i = 0; i < headPics.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtils.dp2Px(context, 5);
            ImageView imageView = new ImageView(context);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.banner_choose);
            } else {
                imageView.setBackgroundResource(R.drawable.banner_normal);
            }

            imageView.setLayoutParams(params);
            banner_index.addView(imageView);
        }
        banner_title = convertView.findViewById(R.id.banner_title);

        banner_tg = convertView.findViewById(R.id.banner_tg);
        // An empty list leaves the title as it was.
        if (!headPics.isEmpty()) {
            banner_title.setText(headPics.get(0).getTitle());
        }

        // Stops the turning from an earlier udpateUI call before startTurning runs again on the
        // same view.
        if (this.convenientBanner != null) {
            this.convenientBanner.stopTurning();
            this.convenientBanner = null;
        }

        convenientBanner = convertView.findViewById(R.id.convenientBanner);
        // The cast requires the banner's parent to be a RelativeLayout; with any other parent it
        // throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) convenientBanner.getLayoutParams();
        layoutParams.height= (int) (ScreenUtils.getScreenWidth(context)/1.9);
        convenientBanner.setLayoutParams(layoutParams);
        convenientBanner.setPages(cbViewHolderCreator, headPics).setOnPageChangeListener(new BOnPageChangeListener())
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer).startTurning(5000);
        convenientBanner.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * Only valid after setData, since convenientBanner is null before then.
     */
    public void notifyDataSetChanged() {
        convenientBanner.notifyDataSetChanged();
    }

    class HolderCreator implements CBViewHolderCreator<LocalImageHolderView> {
        @Override
        public LocalImageHolderView createHolder() {
            return new LocalImageHolderView();
        }
    }

    /**
     * Each page is a CENTER_CROP ImageView that ImageLoader fills from the item's bigThumb using
     * the shared options.
     */
    public class LocalImageHolderView implements CBPageAdapter.Holder<HeadPic> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, HeadPic data) {
            ImageLoader.getInstance().displayImage(data.getBigThumb(), imageView, options);
        }
    }

    public class BOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (headPics != null) {
                // position is used directly as an index into headPics and into the dot row; only
                // type "ad" shows the tag.
                boolean visible = "ad".equals(headPics.get(position).getType());
                banner_tg.setVisibility(visible?View.VISIBLE:View.GONE);
                banner_title.setText(headPics.get(position).getTitle());
                for (int i = 0; i < banner_index.getChildCount(); i++) {
                    banner_index.getChildAt(i)
                            .setBackgroundResource(position == i ? R.drawable.banner_choose : R.drawable.banner_normal);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Passes every scroll state to the caller, if one was given.
            if (onEnableListener != null){
                onEnableListener.listener(state);
            }
        }
    }

    public interface Listener {
        void listener(int state);
    }

    class ItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // Items that are not ads open the detail screen with their id. Ads with AdIo 0 open
            // adUrl through ACTION_VIEW, and ads with AdIo 1 open StationAdvertisingActivity. Any
            // other AdIo value does nothing.
            HeadPic headPic = headPics.get(position);
            if (!"ad".equals(headPic.getType())) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("news_id", headPic.getId());
                context.startActivity(intent);
            } else if (headPic.getAdIo() == 0) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(headPic.getAdUrl())));
            } else if (headPic.getAdIo() == 1) {
                Intent intent = new Intent(context, StationAdvertisingActivity.class);
                News news = new News();
                news.setTitle(headPic.getTitle());
                news.setAdUrl(headPic.getAdUrl());
                // putExtra with a News compiles only because News is Serializable or Parcelable.
                intent.putExtra("news", news);
                context.startActivity(intent);
            }
        }
    }

}
