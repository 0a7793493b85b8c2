/*
 * Builds each feature column row: the column's image loaded from its file URL and its name. The
 * image area's height is computed once from the screen width in the constructor and applied when a
 * row view is first inflated.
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
import com.calvotro.xhb.focusapp.model.SecialColumn;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class FeatureAdapter extends MyArrayAdapter<SecialColumn>{
	/**
	 * Built once and reused for every row's image load.
	 */
	private DisplayImageOptions options;
	/**
	 * Screen width divided by 2.37; on a 1080 px wide screen, (int)(1080 / 2.37) = 455 px.
	 */
	private int height;
	public FeatureAdapter(Context context) {
		super(context);
		options=CommonUtil.getImageBuilder().build();
		height= (int) (context.getResources().getDisplayMetrics().widthPixels/2.37);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(getContext()).inflate(R.layout.item_feature, null);
			// The height is set only on newly inflated views; recycled views keep the height set
			// when they were created.
			View videoTopLayout=convertView.findViewById(R.id.videoTopLayout);
			videoTopLayout.getLayoutParams().height=height;
			videoTopLayout.requestLayout();
		}
		SecialColumn item=getItem(position);
		// Child views are looked up through ViewHolder.get on each call, for new and recycled rows
		// alike.
		TextView nameTxt=ViewHolder.get(convertView, R.id.nameTxt);
		ImageView img=ViewHolder.get(convertView, R.id.img);
		ImageLoader.getInstance().displayImage(item.getFile(), img, options);
		nameTxt.setText(item.getName());
		return convertView;
	}

}
