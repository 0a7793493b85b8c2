/*
 * Binds Article items to rows of the item_my_article layout, showing each article's thumbnail,
 * title and time. A row is inflated only when no convertView is given; otherwise the recycled row
 * is reused, and its child views are fetched by id on every call. Thumbnails load through the
 * shared ImageLoader with one options object built once per adapter.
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
import com.calvotro.xhb.focusapp.model.Article;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class MyArticleAdapter extends ArrayAdapter<Article> {
	private DisplayImageOptions options = CommonUtil.getImageBuilder()
			.build();
	private Context context;

	public MyArticleAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layout and does not use
		// ArrayAdapter's default row creation.
		super(context, 0);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_article, null);
		}
		ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);

		Article item = getItem(position);
		// When the item is null, the row is returned without rebinding, so it keeps whatever image
		// and text it showed before.
		if (item != null) {
			ImageLoader.getInstance().displayImage(item.getThumb(), image,
					options);
			titleTxt.setText(item.getTitle());
			timeTxt.setText(item.getTime());
		}
		return convertView;
	}

	public void setFragmentPosition(int fragmentPosition) {
	}

}
