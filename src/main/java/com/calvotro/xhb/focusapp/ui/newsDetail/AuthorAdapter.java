/*
 * Binds a list of News items to rows inflated from one horizontal news layout, choosing for each
 * item between a large-picture view and a normal row. onBindViewHolder hands the item at the
 * position to showData, which decides which of the two layouts is visible and fills it. The normal
 * row also gets a click listener that passes the item to CommonUtil.BigItemClick. The list is kept
 * by reference, so callers change it in place and then notify the adapter.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.DensityUtils;
import com.calvotro.xhb.focusapp.util.ImageUtils;
import com.calvotro.xhb.focusapp.util.ScreenUtils;
import com.calvotro.xhb.focusapp.view.ItemBigView;

import java.util.ArrayList;

public class AuthorAdapter extends RecyclerView.Adapter<AuthorAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy. getItemCount and onBindViewHolder read it directly, so
     * it must not be null.
     */
    public ArrayList<News> datas = null;
    private Context context;
    private boolean showLabel=true;
    /**
     * Set only by the three-argument constructor and passed to ItemBigView.setData for large
     * items.
     */
    private int maxWidth;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View normalLayout;
        public TextView mTextView;
        public ImageView pic;
        public TextView from;
        public TextView clickCount;
        public TextView titleTxt;
        public TextView laberTxt;
        public ItemBigView itemBigView1;

        public ViewHolder(View v) {
            super(v);
            normalLayout=v.findViewById(R.id.normalLayout);
            mTextView = (TextView) v.findViewById(R.id.text);
            pic = (ImageView) v.findViewById(R.id.pic);
            from = (TextView) v.findViewById(R.id.from);
            clickCount = (TextView) v.findViewById(R.id.clickCount);
            titleTxt = (TextView) v.findViewById(R.id.titleTxt);
            laberTxt=(TextView)v.findViewById(R.id.laberTxt);
            itemBigView1=(ItemBigView)v.findViewById(R.id.itemBigView1) ;
        }
    }


    public AuthorAdapter( ArrayList<News> datas) {
        this.datas = datas;
    }

    public AuthorAdapter(Context context, boolean showLabel, ArrayList<News> datas) {
        this.context=context;
        this.showLabel=showLabel;
        this.datas = datas;
        // Screen width minus a 14dp margin. For example, a 1080px screen where 14dp converts to
        // 42px gives 1038.
        maxWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2Px(context, 14.0F);
    }


    @Override
    public AuthorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news_normal_horizontal, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        showData( holder, datas.get(position));
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    private void showData( ViewHolder holder, News news) {
        // Set before the branch so the label follows showLabel whichever layout is shown.
        holder.laberTxt.setVisibility(showLabel? View.VISIBLE:View.GONE);
        // Only a value of exactly 1 selects the large view. Any other value falls through to the
        // normal row.
        if (news.getIsBig() == 1) {
            holder.itemBigView1.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
            holder.itemBigView1.setData(news, maxWidth,showLabel);
        } else {
            String type = news.getType();
            boolean isAd = "ad".equals(type);
            holder.laberTxt.setBackgroundResource(isAd ? R.drawable.item_choice_ad_laber : R.drawable.item_choice_laber);
            // Type "ad" and type "zhuanti" each get a fixed label text, and every other type uses
            // the item's category name. The ad check also picks the label background above.
            String category = isAd ? "广告" : ("zhuanti".equals(type) ? "专题" : news.getCategoryName());
            holder.laberTxt.setText(category);
            holder.itemBigView1.setVisibility(View.GONE);
            holder.normalLayout.setVisibility(View.VISIBLE);
            ImageUtils.displayImage(holder.pic, news.getThumb());
            holder.titleTxt.setText(news.getTitle());
            String name = news.getName();
            // TextUtils.isEmpty is true for both null and "", so either case falls back to the
            // author.
            if (TextUtils.isEmpty(name)) {
                holder.from.setText(news.getAuthor());
            } else {
                holder.from.setText(name);
            }
            // Concatenating with "" passes text, so setText does not treat a numeric count as a
            // string resource id.
            holder.clickCount.setText("" + news.getClick());
            holder.itemView.setOnClickListener(new MyOnClickListener(news));
        }
    }

    /**
     * An inner (non-static) class so onClick can reach the adapter's context, which only the
     * three-argument constructor sets.
     */
    class MyOnClickListener implements View.OnClickListener {

        private News news;

        public MyOnClickListener(News news) {
            this.news = news;
        }

        @Override
        public void onClick(View v) {
            CommonUtil.BigItemClick(context, news);
        }
    }


}
