/*
 * Binds Video items into item_video rows: a thumbnail sized to the screen width, the title and
 * time, and the source's author with a round avatar image.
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

public class HotAdapter extends ArrayAdapter<Video> {

	/**
	 * Kept for inflating rows in getView.
	 */
	private Context context;
	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();
	private DisplayImageOptions roundOptions;
	private int topLayoutWidth;
	private int topLayoutHeight;

	public HotAdapter(Context context) {
		super(context, 0);
		this.context = context;
		int r = 20;
		// 获取屏幕density值
		final float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates the density before the multiply, so density 3.0 gives 3 * 20 / 2 = 30
		// px.
		r = (int) scale * r / 2;
		roundOptions = CommonUtil.getRoundedImageBuilder(r).build();
		topLayoutWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Uses a 1.72 width-to-height ratio, e.g. a 1080 px screen gives 1080 / 1.72 = 627.9,
		// truncated to 627.
		topLayoutHeight = (int) (topLayoutWidth / 1.72);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video, null);
		}
		View topLayout = MyArrayAdapter.ViewHolder.get(convertView, R.id.videoTopLayout);
		// Params are replaced on every call, recycled rows included, with a new
		// LinearLayout.LayoutParams of the precomputed size.
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(topLayoutWidth, topLayoutHeight));

		ImageView videoBg = MyArrayAdapter.ViewHolder.get(convertView, R.id.videoBg);
		ImageView avatarImg = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
		TextView sourceTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.sourceTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
		Video data = getItem(position);
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.getThumb(), videoBg, options);
			nameTxt.setText(data.getTitle());
			timeTxt.setText(data.getTime());
			// The avatar and author come from the item's nested From object.
			Video.From from = data.getFrom();
			ImageLoader.getInstance().displayImage(from.getFile(), avatarImg, roundOptions);
			sourceTxt.setText(from.getAuthor());
		}
		return convertView;
	}

}
