/*
 * Shows a flat list of OtherArticle items as rows of three cells, each with a rounded image and a
 * name. getCount reports the number of rows and caches the item count in listSize, and getView
 * fills a row from the three items starting at 3*position, hiding cells that fall past the end.
 * Each cell container carries its item index as a tag, and onClick reads that tag, checks it
 * against listSize and opens AuthorArticleActivity for that item.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.annotation.SuppressLint;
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
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.ui.newsDetail.AuthorArticleActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class TranslatorAdapter extends ArrayAdapter<OtherArticle> implements
		View.OnClickListener {

	private int listSize;
	private DisplayImageOptions options;

	public TranslatorAdapter(Context context) {
		super(context, 0);
		// 添加圆角边框
		int roundPx = (int) (50 * context.getResources().getDisplayMetrics().density / 2);
		// The corner radius is half of 50 dp in pixels; at density 3.0 that is 50*3/2 = 75 px.
		options = CommonUtil.getRoundedImageBuilder(roundPx).build();
	}

	@Override
	public int getCount() {
		// The item count is cached here because onClick needs it to reject taps on empty cells.
		listSize = super.getCount();
		// Rows are the item count divided by three and rounded up: 6 items give 2 rows, 7 give 3,
		// and 0 give 0.
		return listSize%3 == 0 ? listSize/3 : listSize/3 + 1;

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_left_menu_translator, null);
		}

		ImageView translatorImage1 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_icon1);
		TextView translatorName1 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_name1);

		ImageView translatorImage2 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_icon2);
		TextView translatorName2 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_name2);

		ImageView translatorImage3 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_icon3);
		TextView translatorName3 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_name3);

		View ll1 = MyArrayAdapter.ViewHolder
				.get(convertView, R.id.translator_ll1);
		// Each container is tagged with the index of the item it shows, so row 2 tags its cells 6,
		// 7 and 8.
		ll1.setTag(position*3);
		MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_ll1)
				.setOnClickListener(this);
		MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_ll2)
				.setOnClickListener(this);
		View ll2 = MyArrayAdapter.ViewHolder
				.get(convertView, R.id.translator_ll2);
		ll2.setTag(position*3+1);
		MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_ll3)
				.setOnClickListener(this);
		View ll3 = MyArrayAdapter.ViewHolder
				.get(convertView, R.id.translator_ll3);
		ll3.setTag(position*3+2);

		// A row exists only when 3*position is below the item count, so the first cell always has
		// an item.
		OtherArticle tra = getItem(3 * position);
		ImageLoader.getInstance().displayImage(tra.getFiles(), translatorImage1, options);
		translatorName1.setText(tra.getName());

		// ArrayAdapter.getItem goes to List.get, which throws past the end. The catch hides the
		// cell, and VISIBLE is set again on success because a recycled row may have been hidden.
		// With 7 items, row 2 shows item 6 and hides the cells for items 7 and 8.
		try {
			tra = getItem(3 * position + 1);
			ImageLoader.getInstance().displayImage(tra.getFiles(), translatorImage2, options);
			translatorName2.setText(tra.getName());
			translatorImage2.setVisibility(View.VISIBLE);
			translatorName2.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			translatorImage2.setVisibility(View.GONE);
			translatorName2.setVisibility(View.GONE);
		}
		try {
			tra = getItem(3 * position + 2);
			ImageLoader.getInstance().displayImage(tra.getFiles(), translatorImage3, options);
			translatorName3.setText(tra.getName());
			translatorImage3.setVisibility(View.VISIBLE);
			translatorName3.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			translatorImage3.setVisibility(View.GONE);
			translatorName3.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is set as an Integer and is read back through its string form.
		int index = Integer.parseInt(v.getTag()+"");
		// Hidden cells keep their click listener, so a tag such as 8 with only 7 items is ignored
		// here.
		if (index < listSize) {
			Intent intent = new Intent(getContext(),AuthorArticleActivity.class);
			intent.putExtra("type", "writer");
			intent.putExtra("author article", getItem(index));
			getContext().startActivity(intent);
		}
	}
}
