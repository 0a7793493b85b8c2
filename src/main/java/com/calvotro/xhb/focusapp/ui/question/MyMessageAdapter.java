/*
 * Binds ReplyMe items to item_reply_me rows: a rounded avatar loaded by ImageLoader, the nickname,
 * the time, the URL-decoded reply content and the user's own content. A row view is inflated only
 * when no recycled convertView is passed in, and child views are found through ViewHolder.get. The
 * adapter also holds commentId, which notifyDataSetChanged resets to null and getCommentId
 * returns.
 */
package com.calvotro.xhb.focusapp.ui.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.ReplyMe;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

import java.net.URLDecoder;

/**
 * @Description 我的消息列表适配器
 *
 */
public class MyMessageAdapter extends MyArrayAdapter<ReplyMe>{
	private Context context;
	private String commentId;
	private DisplayImageOptions options;

	public MyMessageAdapter(Context context) {
		super(context);
		this.context = context;
		// The display options are built once here and shared by every row; the avatar_width
		// dimension is cast to int, so any fraction of a pixel is truncated.
		options = CommonUtil.getRoundedImageBuilder((int)context.getResources().getDimension(R.dimen.avatar_width)).build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_reply_me, null);
		}
		ImageView image = ViewHolder.get(convertView, R.id.image);
		TextView nicknameTxt = ViewHolder.get(convertView, R.id.nicknameTxt);
		TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
		TextView contentTxt = ViewHolder.get(convertView, R.id.contentTxt);
		TextView questionTxt = ViewHolder.get(convertView, R.id.questionTxt);
		
		ReplyMe replyMe = getItem(position);
		if(replyMe != null){
			ImageLoader.getInstance().displayImage(replyMe.getFiles(), image, options);
			nicknameTxt.setText(replyMe.getNickname());
			timeTxt.setText(replyMe.getTime());
			// The single-argument URLDecoder.decode uses the platform default charset and turns
			// '+' into a space; myContents is shown without decoding.
			contentTxt.setText(URLDecoder.decode(replyMe.getContents()));
			questionTxt.setText(replyMe.getMyContents());
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// commentId is cleared after every data change, so getCommentId returns null after any
		// notify.
		commentId = null;
	}

	public String getCommentId() {
		return commentId;
	}

}
