/*
 * Renders each Message as a row with a rounded avatar, nickname, message content, an unread-count
 * badge and a time. It reuses recycled rows and looks up their child views through
 * MyArrayAdapter.ViewHolder.
 */
package com.calvotro.xhb.focusapp.ui.my;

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
import com.calvotro.xhb.focusapp.model.Message;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

/**
 * 消息数据适配器
 *
 */
public class MessageAdapter extends ArrayAdapter<Message>{
	
	private Context context;
	private DisplayImageOptions roundOptions;
	
	public MessageAdapter(Context context){
		super(context, 0);
		this.context=context;
		// Converts 45 dp to pixels and halves it for the corner radius; e.g. density 1.5 gives 67
		// px (truncated) and a radius of 33.
		int imageRadius=(int) (45*context.getResources().getDisplayMetrics().density);
		roundOptions=CommonUtil.getRoundedImageBuilder(imageRadius/2).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_msg, null);
		}
		
		ImageView avatarImg=MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
		TextView nameTxt=MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
		TextView contentTxt=MyArrayAdapter.ViewHolder.get(convertView, R.id.contentTxt);
		TextView msgCountTxt=MyArrayAdapter.ViewHolder.get(convertView, R.id.msgCountTxt);
		TextView timeTxt=MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		
		Message item=getItem(position);
		if (item!=null) {
			ImageLoader.getInstance().displayImage(item.getFiles(), avatarImg, roundOptions);
			
			nameTxt.setText(item.getNickname());
			contentTxt.setText(item.getContent());
			
			int count=item.getCount();
			// INVISIBLE rather than GONE keeps the badge's space, so rows with zero and nonzero
			// counts keep the same layout.
			msgCountTxt.setVisibility(count==0?View.INVISIBLE:View.VISIBLE);
			// The count is concatenated into a String, because setText with a bare int would be
			// read as a string resource id.
			msgCountTxt.setText(""+count);
			timeTxt.setText(item.getTime());
		}
		return convertView;
	}

}
