/*
 * Adapts Method items to rows from item_method, each showing an image through the shared
 * ImageLoader and a name. Every row is given a fixed height worked out once from the screen width.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.Method;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class MethodAdapter extends MyArrayAdapter<Method> {
	private DisplayImageOptions options;
	private int height;
	/**
	 * The screen width is read once, when the adapter is built. For example, a 1080px-wide screen
	 * gives 360px rows, and 1000px gives 333 after truncation.
	 */
	public MethodAdapter(Context context) {
		super(context);
		options = CommonUtil.getImageBuilder().build();
		// each row is a third of the screen width tall
		height = (int)((double)context.getResources().getDisplayMetrics().widthPixels / 3);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_method, null);
			// Inflating with a null parent drops the layout's own root params, so the explicit
			// AbsListView params set the row height. Reused rows keep the params they got here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		// The item is used without a null check, so every position must hold a Method.
		Method item = getItem(position);
		TextView nameTxt = ViewHolder.get(convertView, R.id.nameTxt);
		ImageLoader.getInstance().displayImage(item.getImg(), ViewHolder.<ImageView>get(convertView, R.id.img), options);
		nameTxt.setText(item.getName());
		return convertView;
	}

}
