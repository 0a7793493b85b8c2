/*
 * Turns MyComment items into rows of item_my_comment: a rounded image, the article title, the time
 * and the comment text. The image options are built once in the constructor from the avatar_width
 * dimension. Rows reuse the recycled view and fetch their child views through ViewHolder.get. The
 * adapter also keeps a commentId that notifyDataSetChanged resets to null and getCommentId
 * returns.
 */
package com.calvotro.xhb.focusapp.ui.memberCenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.MyComment;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

@Deprecated
public class MyCommentAdapter extends MyArrayAdapter<MyComment> {
    private Context context;
    private DisplayImageOptions options;
    private String commentId;

    public MyCommentAdapter(Context context) {
        super(context);
        this.context = context;
        // getDimension returns pixels; the cast drops the fraction, so 96.5 px becomes 96.
        options = CommonUtil.getRoundedImageBuilder((int)context.getResources().getDimension(R.dimen.avatar_width)).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view; without a parent the layout's
        // root parameters come from the list, not the XML.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_comment, null);
        }
        ImageView avatar = ViewHolder.get(convertView, R.id.image);
        TextView titleTxt = ViewHolder.get(convertView, R.id.titleTxt);
        TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
        TextView contentTxt = ViewHolder.get(convertView, R.id.contentTxt);
        MyComment comment = getItem(position);
        if(comment != null) {
            ImageLoader.getInstance().displayImage(comment.getFiles(), avatar, options);
            // The article title gets a fixed Chinese prefix before it.
            titleTxt.setText("文章：" + comment.getTitle());
            timeTxt.setText(comment.getTime());
            contentTxt.setText(comment.getContent());
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every data change clears commentId, so getCommentId returns null until something sets it
        // again.
        commentId = null;
    }

    public String getCommentId(){
        return commentId;
    }
}
