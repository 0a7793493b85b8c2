/*
 * Binds Video items to rows of the item_video layout for picture lists. Each row shows a
 * thumbnail, title and time, plus the source's rounded avatar and author name. Images load through
 * the shared ImageLoader with two option sets built once per adapter, and each row's top area is
 * sized to the full screen width at a fixed aspect ratio.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.Video;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter.ViewHolder;

public class PicAdapter extends ArrayAdapter<Video> {
    private Context context;
    private int topLayoutWidth, topLayoutHeight;
    private DisplayImageOptions options = CommonUtil.getImageBuilder().build();
    private DisplayImageOptions roundOptions;

    public PicAdapter(Context context) {
        super(context, 0);
        this.context = context;
        // The int cast applies to density before the multiply, so density 3.0 gives 30 but 2.75
        // gives 2 * 20 / 2 = 20.
        roundOptions = CommonUtil.getRoundedImageBuilder((int) context.getResources().getDisplayMetrics().density * 20 / 2).build();

        topLayoutWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Height keeps a 1.72 width-to-height ratio; a 1080-pixel-wide screen gives 1080 / 1.72 =
        // 627.9, truncated to 627.
        topLayoutHeight = (int) (topLayoutWidth / 1.72);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video, null);
            // The play icon is hidden only when a row is first inflated; recycled rows were
            // inflated here too, so they keep it hidden.
            convertView.findViewById(R.id.playIcon).setVisibility(View.GONE);
        }
        View topLayout = ViewHolder.get(convertView, R.id.videoTopLayout);
        // Layout params are set on every bind, including recycled rows, so each row gets the
        // computed size.
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(topLayoutWidth, topLayoutHeight));

        ImageView videoBg = ViewHolder.get(convertView, R.id.videoBg);
        ImageView avatarImg = ViewHolder.get(convertView, R.id.avatar);

        TextView sourceTxt = ViewHolder.get(convertView, R.id.sourceTxt);
        TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
        TextView nameTxt = ViewHolder.get(convertView, R.id.nameTxt);

        Video item = getItem(position);
        // A null item leaves the recycled row's previous contents in place.
        if (item != null) {
            ImageLoader.getInstance().displayImage(item.getThumb(), videoBg, options);
            nameTxt.setText(item.getTitle());
            timeTxt.setText(item.getTime());

            Video.From from = item.getFrom();

            // Each item is expected to carry a From, as its file and author are read from it
            // directly.
            ImageLoader.getInstance().displayImage(from.getFile(), avatarImg, roundOptions);
            sourceTxt.setText(from.getAuthor());
        }
        return convertView;
    }

}
