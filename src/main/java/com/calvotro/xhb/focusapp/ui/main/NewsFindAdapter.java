/*
 * Supplies grid cells for Tag items, each sized so that two columns fit across the screen, with a
 * height three quarters of the width. A Tag whose id is -1 is drawn with the add layout; every
 * other Tag gets a name, a description and an image loaded through Universal Image Loader, cached
 * in memory and on disk, with transparent placeholders. clear, add and addAll change the backing
 * list without notifying the view, so callers must call notifyDataSetChanged afterwards.
 */
package com.calvotro.xhb.focusapp.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class NewsFindAdapter extends BaseAdapter {

    private Context context;
    private List<Tag> list = new ArrayList<Tag>();
    private int itemWidth;
    private int itemHeight;
    private DisplayImageOptions.Builder builder;
    private DisplayImageOptions options;

    public NewsFindAdapter(Context context) {
        this.context = context;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        float dimension = context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        // Three margins (left, middle, right) are subtracted and the rest is split in two: a 1080
        // px screen with a 16 px margin gives (1080 - 48) / 2 = 516 px wide and 387 px high.
        float itemsize = (width - dimension * 3) / 2;
        this.itemWidth = (int) itemsize;
        this.itemHeight = (int) (itemsize * 3 / 4);

        // The later displayer call replaces this fade-in displayer, so images appear with rounded
        // corners.
        builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(1000, true, true, false));
        // 设置图片正在加载中的图片
        builder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
        // 设置图片加载Uri为空或是错误的时候显示的图片
        builder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
        // 设置图片加载或解码过程中发生错误显示的图片
        builder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));
        // 设置图片为圆角
        builder.displayer(new RoundedBitmapDisplayer((int) context.getResources().getDimension(R.dimen.corner)));

        options = builder.build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tag item = getItem(position);
        if(item == null){
            return convertView;
        }

        // An id of -1 marks the add tile.
        if(item.getId() != -1){
            // A fresh layout is inflated on every call and convertView is not reused, so each
            // ViewHolder lookup runs findViewById once on the new view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_find, null);

            TextView descriptionTxt = ViewHolder.get(convertView, R.id.descriptionTxt);
            ImageView imageview = ViewHolder.get(convertView, R.id.image);

            TextView nameTxt = ViewHolder.get(convertView, R.id.nameTxt);

            nameTxt.setText(item.getName());
            descriptionTxt.setText(item.getDescription());

            // The image view's current drawable, which comes from the freshly inflated layout,
            // becomes the loading placeholder; the shared builder and options are rebuilt for each
            // row.
            builder.showImageOnLoading(imageview.getDrawable());
            options = builder.build();
            ImageLoader.getInstance().displayImage(item.getFiles(), imageview,options);

        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_tag_add, null);
        }

        // Every cell, including the add tile, is forced to the size computed in the constructor.
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));

        return convertView;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Tag getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    public void clear() {
        list.clear();
    }

    public void addAll(List<Tag> tagList) {
        this.list.addAll(tagList);

    }

    public void add(Tag tag) {
        list.add(tag);
    }

    /**
     * Returns the backing list itself, so changes a caller makes to it change the adapter's data.
     */
    public List<Tag> getDatas(){
        return list;
    }


    /**
     * Caches child view lookups in a SparseArray stored as the parent view's tag and keyed by view
     * id: the first call for an id uses findViewById, and later calls return the cached view. The
     * parent's tag must hold nothing else, or the cast fails.
     */
    public static class ViewHolder {

        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }

            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }
}
