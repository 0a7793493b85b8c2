/*
 * Binds OtherArticle items into rows of item_left_menu_friends, each showing a round avatar from
 * the item's files, its name and its description.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.util.ImageUtils;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class FriendsAdapter extends ArrayAdapter<OtherArticle> {

	public FriendsAdapter(Context context) {
		// Resource 0 is passed because getView inflates its own layout, so ArrayAdapter's default
		// view creation is not used.
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With no recycled row a new one is inflated; a recycled row is rebound, so every
			// field below must be set on each call.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_left_menu_friends, null);
		}
		OtherArticle data = getItem(position);
		TextView friendName = MyArrayAdapter.ViewHolder.get(convertView, R.id.friendName);
		TextView friendDescription = MyArrayAdapter.ViewHolder.get(convertView, R.id.friendDescription);
		ImageView friendAvatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.friendAvatar);
		ImageUtils.displayRoundImage(friendAvatar, data.getFiles());
		friendName.setText(data.getName());
		friendDescription.setText(data.getDescription());
		return convertView;
	}
}
