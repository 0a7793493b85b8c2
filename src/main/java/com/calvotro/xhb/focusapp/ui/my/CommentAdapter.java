/*
 * Renders the MyComment rows shown by CommentActivity. Each row shows an image with options from
 * CommonUtil.getRoundedImageBuilder sized by avatar_width, a title line whose nickname prefix is
 * tinted, the time, and the URL-decoded comment text. Views are looked up through ViewHolder.get
 * on a reused or newly inflated item_msg_comment view.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import java.net.URLDecoder;

public class CommentAdapter extends MyArrayAdapter<MyComment>{
	private Context context;
	private DisplayImageOptions options;
	private String commentId;
	private int color;
	public CommentAdapter(Context context){
		super(context);
		this.context = context;
		// Read once here and reused as the tint for every row's nickname span.
		color = context.getResources().getColor(R.color.style_base);
		options = CommonUtil.getRoundedImageBuilder((int)context.getResources().getDimension(R.dimen.avatar_width)).build();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every field is set again below, so no old values
		// remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_comment, null);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.image);
		TextView titleView = ViewHolder.get(convertView, R.id.titleTxt);
		TextView timeView = ViewHolder.get(convertView, R.id.timeTxt);
		TextView contentView = ViewHolder.get(convertView, R.id.contentTxt);
		
		MyComment data = getItem(position);
		if(data != null){
			ImageLoader.getInstance().displayImage(data.getFiles(), imageView, options);
			SpannableString name = new SpannableString((data.getNickname() + "评论了你的文章《" + data.getTitle() + "》:"));
			// Only the nickname is tinted: with a nickname of "Ann" the span covers characters 0
			// to 3, and the fixed text and title after it keep the default color.
			name.setSpan(new ForegroundColorSpan(color), 0, data.getNickname().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			titleView.setText("文章：" + data.getTitle());
			titleView.setText(name);
			timeView.setText(data.getTime());
			// URLDecoder turns escapes such as "%20" and "+" into spaces, so "a+b%21" shows as "a
			// b!".
			contentView.setText(URLDecoder.decode(data.getContent()));
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Clears commentId after the base class notifies the list.
		super.notifyDataSetChanged();
		commentId = null;
	}
	public String getCommentId() {
		return commentId;
	}
}
