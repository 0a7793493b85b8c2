/*
 * Binds About entries to item_about rows, loading each entry's file image with Universal Image
 * Loader and putting its title in the text view.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.About;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class AboutAdapter extends MyArrayAdapter<About> {

	/**
	 * One third of the screen width in pixels, e.g. 360 on a 1080-pixel-wide screen; used as the
	 * height of each row's top block.
	 */
	private int height;
	
	// 图片显示配置
	private DisplayImageOptions options;
	
	public AboutAdapter(Context context) {
		super(context);
		options = CommonUtil.getImageBuilder().build();
		height = context.getResources().getDisplayMetrics().widthPixels/3;
		this.inflater = LayoutInflater.from(getContext());
	}

	private LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The height is set only when a row is first inflated; recycled rows already carry it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_about, null);
			View videoTopLayout = convertView.findViewById(R.id.videoTopLayout);
			videoTopLayout.getLayoutParams().height = height;
			videoTopLayout.requestLayout();
		}
		About data = getItem(position);
		TextView nameTxt = ViewHolder.get(convertView, R.id.nameTxt);
		ImageView imageView = ViewHolder.get(convertView, R.id.img);
		ImageLoader.getInstance().displayImage(data.getFile(), imageView, options);
		nameTxt.setText(data.getTitle());
		return convertView;
	}
	
	

}
