/*
 * Renders search results in one row layout holding two forms: hot == 0 picks the normal form, and
 * any other value picks the hot form with a large image. Ads hide the category, info and count
 * views and show a red spread tag and the ad title instead. Rounded badge backgrounds are drawn
 * into new bitmaps by getDrawable from hex colour strings, with sizes given in dp and scaled by
 * the display density. Images load through Universal Image Loader, using options built once in the
 * constructor.
 */
package com.calvotro.xhb.focusapp.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.SearchResult;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

/**
 * 搜素的结果 适配器
 */
public class SearchAdapter extends MyArrayAdapter<SearchResult> {
    private Context context;
    private DisplayImageOptions options;
    /**
     * Badge text used when a result has no category name of its own; null when built with the
     * one-argument constructor.
     */
    private String categoryName;
    /**
     * Fixed height given to the hot form's large image.
     */
    private int imageBigHeight;
    private float density;
    /**
     * -1 until setPagerPosition is called.
     */
    private int pagerPosition = -1;

    public SearchAdapter(Context context) {
        this(context, null);
    }

    public SearchAdapter(Context context, String categoryName) {
        super(context);
        this.context = context;
        this.categoryName = categoryName;
        imageBigHeight = CommonUtil.getItemImageHeight(context);
        options = CommonUtil.getImageBuilder().build();
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setPagerPosition(int pagerPosition) {
        this.pagerPosition = pagerPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_news_total, null);
        }
        SearchResult searchResult = getItem(position);
        if (searchResult != null) {
            // Every view below is looked up by the id of the chosen form, so the same variables
            // serve both layouts.
            boolean isNormal = searchResult.getHot() == 0;
            boolean isAd = "ad".equals(searchResult.getType());
            View normalLayout = ViewHolder.get(convertView, R.id.item_news_normal);
            View hotLayout = ViewHolder.get(convertView, R.id.item_news_hot);

            normalLayout.setVisibility(isNormal ? View.VISIBLE : View.GONE);
            hotLayout.setVisibility(isNormal ? View.GONE : View.VISIBLE);

            ImageView image = ViewHolder.get(convertView, isNormal ? R.id.image : R.id.image_hot);
            TextView titleTxt = ViewHolder.get(convertView, isNormal ? R.id.titleTxt : R.id.titleTxt_hot);
            TextView titleSpread = ViewHolder.get(convertView, isNormal ? R.id.titleSpread : R.id.titleSpread_hot);
            TextView categoryNameTxt = ViewHolder.get(convertView, isNormal ? R.id.categoryNameTxt : R.id.categoryNameTxt_hot);
            TextView infoTxt = ViewHolder.get(convertView, isNormal ? R.id.infoTxt : R.id.infoTxt_hot);
            TextView commentCountTxt = ViewHolder.get(convertView, isNormal ? R.id.commentCountTxt : R.id.commentCountTxt_hot);

            categoryNameTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
            infoTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
            commentCountTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
            titleSpread.setVisibility(isAd ? View.VISIBLE : View.GONE);
            // The spread tag gets a red 30×16 dp rounded badge; at density 2 that is a 60×32 px
            // bitmap, drawn again on every bind.
            titleSpread.setBackgroundDrawable(getDrawable("FF0000", (int) (30 * density), (int) (16 * density)));

            TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt_hot);
            // Only the hot form has a time view and a separate ad title view; for ads the normal
            // title is hidden and the ad title is shown.
            if (!isNormal) {
                titleSpread.setVisibility(isAd ? View.VISIBLE : View.GONE);
                categoryNameTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
                timeTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
                titleTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
                TextView titleTxtAd = ViewHolder.get(convertView, R.id.titleTxtAd_hot);
                titleTxtAd.setVisibility(isAd ? View.VISIBLE : View.GONE);
                titleTxtAd.setText(searchResult.getAdtitle());
            }
            titleTxt.setText(isAd ? searchResult.getAdtitle() : searchResult.getTitle());

            String name = searchResult.getCategoryName();
            String bgcolor = searchResult.getBgcolor();
            // The badge shows when the item has a colour; otherwise it is hidden even for non-ads.
            if (!TextUtils.isEmpty(bgcolor)) {
                // The badge is 40×16 dp in the item's own colour, with any leading "#" removed
                // before parsing.
                categoryNameTxt.setBackgroundDrawable(getDrawable(bgcolor.replace("#", ""), (int) (40 * density), (int) (16 * density)));
                categoryNameTxt.setText(TextUtils.isEmpty(name) ? categoryName : name);
            } else {
                categoryNameTxt.setVisibility(View.GONE);
            }

            infoTxt.setText(searchResult.getOtherInfo());
            // Shows clicks and comments, for example "120 / 8".
            commentCountTxt.setText(searchResult.getClick() + " / " + searchResult.getComment());

            String imagePath = "";
            if (isNormal) {
                imagePath = searchResult.getThumb();
            } else {
                imagePath = isAd ? searchResult.getAdImg() : searchResult.getBig_thumb();
                // The hot image fills the width at the fixed height; FrameLayout params are used,
                // so its parent must be a FrameLayout.
                image.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT, imageBigHeight));

                timeTxt.setText(searchResult.getTime());
            }
            // An empty path clears the recycled ImageView of its previous image.
            if (!TextUtils.isEmpty(imagePath)) {
                ImageLoader.getInstance().displayImage(imagePath, image, options);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(image);
                image.setImageDrawable(null);
            }
        }
        return convertView;
    }

    private Drawable getDrawable(String color, int width, int height) {
        // 减去 0x1000000 相当于把透明度设为 FF
        int colorInt = Integer.valueOf(color.replace("#", ""), 16) - 0x1000000;
        Paint paint = new Paint();
        paint.setColor(colorInt);
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bitmap);
        // The corner radius is 2.5 dp, converted to pixels with the display density.
        float round = (float) (2.5 * density);
        mCanvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), round, round, paint);
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return drawable;
    }

}
