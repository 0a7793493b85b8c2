/*
 * Binds each Video to a row with a full-width thumbnail banner, a title, a time, and the source's
 * rounded avatar and author name. The image options and banner size are computed once in the
 * constructor and reused for every row that getView binds.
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
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class VideoAdapter extends ArrayAdapter<Video> {
	private DisplayImageOptions roundOptions, options;
	private Context context;
	private int topLayoutWidth, topLayoutHeight;
	
	public VideoAdapter(Context context) {
		super(context, 0);
		options = CommonUtil.getImageBuilder().build();
		this.context = context;
		// The cast applies to density before multiplying, so at density 2.75 the radius is 2*20/2
		// = 20 px.
		int roundPx = (int) context.getResources().getDisplayMetrics().density * 20 / 2;
		roundOptions = CommonUtil.getRoundedImageBuilder(roundPx).build();
		//计算顶部布局尺寸
		topLayoutWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The banner height is the screen width divided by 1.72: a width of 1080 px gives 627 px.
		topLayoutHeight = (int)(topLayoutWidth / 1.72);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
		    convertView = LayoutInflater.from(context).inflate(
					R.layout.item_video, null);
		}

		View topLayout = MyArrayAdapter.ViewHolder.get(convertView, R.id.videoTopLayout);
		// The size is set on every bind, so recycled rows keep the same banner dimensions.
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(topLayoutWidth, topLayoutHeight));
		ImageView videoBg = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.videoBg);
		ImageView avatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
		TextView sourceTxt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.sourceTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.timeTxt);
		TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.nameTxt);
		
		Video item = getItem(position);
		// A null item leaves the row's previous content in place.
		if(null != item) {
			ImageLoader.getInstance().displayImage(item.getThumb(), videoBg,
					options);
			nameTxt.setText(item.getTitle());
			timeTxt.setText(item.getTime());
			// The avatar and the source name both come from the item's From object.
			Video.From from = item.getFrom();
			ImageLoader.getInstance().displayImage(from.getFile(), avatar,
					roundOptions);
			sourceTxt.setText(from.getAuthor());
		}

		return convertView;
	}
	
}
