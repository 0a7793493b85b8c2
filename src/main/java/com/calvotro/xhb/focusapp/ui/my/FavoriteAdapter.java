/*
 * Renders the MyColllect rows shown by FavoriteActivity and lets the user remove a saved item from
 * its row. Each row shows an avatar, nickname, title and time, plus a thumbnail only for type 1
 * items. The delete button calls CollectUtil.collect with the item's aid and type and 0. Its
 * success callback removes the item locally, refreshes the list and shows the activity's empty
 * view when no rows remain.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.MyColllect;
import com.calvotro.xhb.focusapp.ui.newsDetail.CollectUtil;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class FavoriteAdapter extends ArrayAdapter<MyColllect>{
	private FavoriteActivity context;
	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();
	private DisplayImageOptions roundOptions;
	public FavoriteAdapter(Context context){
		super(context, 0);
		// The cast means only FavoriteActivity can host this adapter; any other Context throws
		// ClassCastException.
		this.context = (FavoriteActivity)context;
		Resources res = context.getResources();
		// Sized at 14 density-independent pixels, e.g. 28 px at density 2.0.
		roundOptions = CommonUtil.getRoundedImageBuilder((int)(14*res.getDisplayMetrics().density)).build();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite, null);
		}
		ImageView avatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
		TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
		ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		Button deleteBtn = MyArrayAdapter.ViewHolder.get(convertView, R.id.deleteBtn);
		final MyColllect data = getItem(position);
		if(data != null){
			ImageLoader.getInstance().displayImage(data.getFiles(), avatar, roundOptions);
			// Visibility is set on both branches because recycled rows may have been hidden by an
			// earlier item that was not type 1.
			if(data.getType() == 1){
				image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(data.getThumb(), image, options);
			}else{
				image.setVisibility(View.GONE);
			}
			nameTxt.setText(data.getNickname());
			titleTxt.setText(data.getTitle());
			timeTxt.setText(data.getTime());
			// A new listener is set on each bind, so a recycled row's button always acts on the
			// item it now shows.
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CollectUtil.collect(context, data.getAid(), data.getType(), 0, new RemoveCallback());
				}
				
				class RemoveCallback implements CollectUtil.Callback{
					@Override
					public void onSuccess() {
						// Removes the item from the adapter's list, then notifies the list so the
						// row disappears.
						FavoriteAdapter.this.remove(data);
						FavoriteAdapter.this.notifyDataSetChanged();
						// getCount is read after the removal, so deleting the last item brings up
						// the empty view.
						context.loadNullLayout.setVisibility(getCount() == 0? View.VISIBLE:View.GONE);
					}
				}
			});
		}
		return convertView;
	}
	
}
