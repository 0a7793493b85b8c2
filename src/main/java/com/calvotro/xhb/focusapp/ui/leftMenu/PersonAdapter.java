/*
 * Binds OtherArticle items to the horizontal news row layout, showing the thumbnail through the
 * shared ImageLoader plus the title, the author of the article's source and its click count.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class PersonAdapter extends ArrayAdapter<OtherArticle> {
    private LayoutInflater inflater;
    private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

    public PersonAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated without a parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news_normal_horizontal,
                    null);
        }

        OtherArticle article = getItem(position);

        TextView from = MyArrayAdapter.ViewHolder.get(convertView, R.id.from);
        TextView clickCount = MyArrayAdapter.ViewHolder.get(convertView, R.id.clickCount);
        TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);

        ImageView pic = MyArrayAdapter.ViewHolder.get(convertView, R.id.pic);

        ImageLoader.getInstance().displayImage(article.getThumb(), pic, options);

        titleTxt.setText(article.getTitle());
        from.setText(article.getFrom().getAuthor());
        // Joining with an empty string turns the click count into text, so setText gets a
        // CharSequence rather than a number it would read as a resource id.
        clickCount.setText("" + article.getClick());

        return convertView;
    }

}
