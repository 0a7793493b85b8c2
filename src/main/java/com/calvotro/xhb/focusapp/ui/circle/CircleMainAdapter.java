/*
 * Adapts a flat list of circles to a two-column list. Row n shows the circles at indexes 2n and
 * 2n+1, and tapping either half opens GroupActivity for that circle.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.Circle;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class CircleMainAdapter extends ArrayAdapter<Circle>{
	private Context context;
	//图片配置
	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();
	
	/**
	 * Passes 0 as the layout resource because getView inflates item_circle_main itself.
	 */
	public CircleMainAdapter(Context cxt) {
		super(cxt, 0);
		context = cxt;
	}
	
	/**
	 * Captures the circle of one row half and starts GroupActivity with that circle's name and id
	 * as extras.
	 */
	private class MyClickListener implements View.OnClickListener{
		private Circle circle;
		
		public MyClickListener(Circle o){
			this.circle = o;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), GroupActivity.class);
			intent.putExtra("group_name", circle.getName());
			intent.putExtra(GroupActivity.GROUP_ID, circle.getId());
			context.startActivity(intent);
			
		}
		
	}
	
	@Override
	public int getCount() {
		// Counts rows, not circles: 5 circles give 5/2 = 2.5, rounded up to 3 rows, and 0 circles
		// give 0 rows.
		double count = (double) super.getCount() / 2;
		return (int) Math.ceil(count);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_main, null);
		
		View itemLayout1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.itemLayout1);
		ImageView circleImage1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.circleImage1);
		TextView nameTxt1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt1);
		TextView decriptionTxt1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.decriptionTxt1);
		
		View itemLayout2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.itemLayout2);
		ImageView circleImage2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.circleImage2);
		TextView nameTxt2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt2);
		TextView decriptionTxt2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.decriptionTxt2);
		
		Circle o1 = getItem(position * 2);
		// The second slot is filled only when index 2n+1 exists. For 5 circles, row 2 uses index 4
		// and hides its right half, since 5 is not less than 5.
		Circle o2 = position * 2 + 1 < super.getCount() ? getItem(position * 2 + 1) : null;
		if(o1 != null){
			itemLayout1.setOnClickListener(new MyClickListener(o1));
			//显示图片
			ImageLoader.getInstance().displayImage(o1.getPic(), circleImage1, options);
			nameTxt1.setText(o1.getName());
			decriptionTxt1.setText(o1.getDescription());
		}
		// Visibility is set in both branches because a recycled row may arrive with its second
		// half either hidden or shown.
		if(o2 != null){
			itemLayout2.setVisibility(View.VISIBLE);
			itemLayout2.setOnClickListener(new MyClickListener(o2));
			ImageLoader.getInstance().displayImage(o2.getPic(), circleImage2, options);
			nameTxt2.setText(o2.getName());
			decriptionTxt2.setText(o2.getDescription());
		}else{
			itemLayout2.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
