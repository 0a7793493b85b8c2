/*
 * Binds each MyQuestion to a row that shows a rounded avatar, the question text with a prefix, the
 * time and the URL-decoded answer text. Row views are recycled when the list supplies one.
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
import com.calvotro.xhb.focusapp.model.MyQuestion;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

import java.net.URLDecoder;

public class MyReplyAdapter extends MyArrayAdapter<MyQuestion> {

	private Context context;
	private String commentId;
	private DisplayImageOptions options;

	public MyReplyAdapter(Context context) {
		super(context);
		this.context = context;
		// The avatar width dimension sets the rounding size of the image options built by
		// CommonUtil.
		int imgSize = (int) context.getResources().getDimension(R.dimen.avatar_width);
		options = CommonUtil.getRoundedImageBuilder(imgSize).build();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ------->>>复用convertView
		if (convertView == null) {
			// A new row is inflated only when the list offers no recycled one.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_comment, null);
		}
		// ------->>>获取所需组件
		ImageView image = ViewHolder.get(convertView, R.id.image);
		TextView titleTxt = ViewHolder.get(convertView, R.id.titleTxt);
		TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
		TextView contentTxt = ViewHolder.get(convertView, R.id.contentTxt);

		MyQuestion comment = getItem(position);
		// A null item leaves the recycled row showing its previous contents.
		if(comment != null){
			ImageLoader.getInstance().displayImage(comment.getFiles(), image, options);
		
			titleTxt.setText("问题：" + comment.getMyContents());
			timeTxt.setText(comment.getTime());

			// The single-argument decode uses the platform default charset and turns '+' into a
			// space.
			contentTxt.setText(URLDecoder.decode(comment.getContents()));
			
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// commentId is reset to null on every data change.
		commentId = null;
	}

	public String getCommentId() {
		return commentId;
	}

}
