/*
 * Renders Game items as item_game cards, with a top image sized to the screen width and text for
 * the name, time range and address.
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
import com.calvotro.xhb.focusapp.model.Game;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

/**
 * 精彩活动 Adapter
 *
 */
public class GameAdapter extends MyArrayAdapter<Game> {

	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

	private int height;

	public GameAdapter(Context context) {
		super(context);
		double screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Height follows a 1.62 ratio to screen width, e.g. 1080 px wide gives 1080 / 1.62 =
		// 666.67, truncated to 666.
		height = (int) (screenWidth / 1.62);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_game, null);
			// Only freshly inflated rows get the height; recycled rows already carry it.
			View topLayoutView = convertView.findViewById(R.id.videoTopLayout);
			topLayoutView.getLayoutParams().height = height;
			topLayoutView.requestLayout();// 此处调用requestLayout()方法。确保修改LayoutParams后，会重新绘制View
		}
		Game data = getItem(position);
		TextView nameTxt = ViewHolder.get(convertView, R.id.nameTxt);
		TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
		TextView addressTxt = ViewHolder.get(convertView, R.id.addressTxt);
		ImageView iv_Logo = ViewHolder.get(convertView, R.id.img);
		// The image loads asynchronously, using display options built once per adapter.
		ImageLoader.getInstance().displayImage(data.getAct_pic(), iv_Logo, options);
		nameTxt.setText(data.getAct_name());
		// Joins start and end with a spaced dash, e.g. "10:00 - 12:00".
		timeTxt.setText(data.getAct_time() + " - " + data.getAct_time_end());
		addressTxt.setText(data.getAct_address());
		return convertView;
	}
}
