/*
 * Binds Game entries to rows of the item_my_game2 layout, showing the activity picture, name,
 * address and order time. A recycled convertView is reused when given; otherwise a new row is
 * inflated, and the child views are fetched by id on each call. Pictures load through the shared
 * ImageLoader with display options built once per adapter.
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
import com.calvotro.xhb.focusapp.model.Game;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class MyGameAdapter extends ArrayAdapter<Game> {
	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();
	private Context context;
	private int imageWidth, imageHeight;
	/**
	 * Holds the last value passed to setFragmentPosition, and 0 before any call.
	 */
	private int fragmentPosition = 0;

	public MyGameAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_game2, null);
		}
		ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
		TextView addressTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.addressTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);

		Game item = getItem(position);
		// When the item is null, the row is returned unchanged and keeps the picture and text from
		// its previous use.
		if (item != null) {
			ImageLoader.getInstance().displayImage(item.getAct_pic(), image,
					options);
			titleTxt.setText(item.getAct_name());
			timeTxt.setText(item.getOrder_time());
			addressTxt.setText(item.getAct_address());
		}
		return convertView;
	}

	public void setFragmentPosition(int fragmentPosition) {
		this.fragmentPosition = fragmentPosition;
	}

}
