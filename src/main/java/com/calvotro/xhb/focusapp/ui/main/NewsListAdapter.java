/*
 * Binds News items to a recycled row layout that shows either a large-item view or a normal row
 * with thumbnail, label, title, source and click count. getView inflates a row only when no
 * recycled view is passed in, and showData fills it. showData shows one form and hides the other
 * each time, so a recycled row never keeps the wrong form visible.
 */
package com.calvotro.xhb.focusapp.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.DensityUtils;
import com.calvotro.xhb.focusapp.util.ImageUtils;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;
import com.calvotro.xhb.focusapp.util.ScreenUtils;
import com.calvotro.xhb.focusapp.view.ItemBigView;

public class NewsListAdapter extends MyArrayAdapter<News> {
	private Context context;

	/**
	 * Screen width minus 14 dp, passed to ItemBigView. For example, a 1080 px screen at density 3
	 * gives 1080 − 42 = 1038 px.
	 */
	private int maxWidth;

	public NewsListAdapter(Context context) {
		this(context, true);
	}

	/**
	 * show decides whether the label is visible; the one-argument constructor shows it.
	 */
	public NewsListAdapter(Context context, boolean show) {
		super(context);
		this.context = context;
		showLabel = show;
		maxWidth = ScreenUtils.getScreenWidth(context)
				- DensityUtils.dp2Px(context, 14);
	}

	private boolean showLabel = true;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_news_normal_horizontal, null);
		}

		showData(convertView, position);

		return convertView;
	}

	private void showData(View convertView, final int position) {
		final News news = getItem(position);

		RelativeLayout normalLayout = ViewHolder.get(convertView,
				R.id.normalLayout);
		ImageView pic = ViewHolder.get(convertView, R.id.pic);
		TextView from = ViewHolder.get(convertView, R.id.from);
		TextView clickCount = ViewHolder.get(convertView, R.id.clickCount);
		TextView titleTxt = ViewHolder.get(convertView, R.id.titleTxt);
		TextView laberTxt = ViewHolder.get(convertView, R.id.laberTxt);
		laberTxt.setVisibility(showLabel ? View.VISIBLE : View.GONE);

		ItemBigView itemBigView = ViewHolder.get(convertView, R.id.itemBigView1);
		if (news.getIsBig() == 1) {
			itemBigView.setVisibility(View.VISIBLE);
			normalLayout.setVisibility(View.GONE);
			itemBigView
					.setData(news, maxWidth, showLabel);
		} else {
			String type = news.getType();
			// Type "ad" gets the ad background and the 广告 text, and "zhuanti" gets 专题. Any other
			// type uses the item's category name on the normal label background.
			laberTxt.setBackgroundResource("ad".equals(type) ? R.drawable.item_choice_ad_laber
					: R.drawable.item_choice_laber);
			laberTxt.setText("ad".equals(type) ? "广告" : ("zhuanti"
					.equals(type) ? "专题" : news.getCategoryName()));

			itemBigView.setVisibility(View.GONE);
			normalLayout.setVisibility(View.VISIBLE);

			// 加载图片
			ImageUtils.displayImage(pic, news.getThumb());

			titleTxt.setText(news.getTitle());
			String name = news.getName();
			// The source line shows the name and falls back to the author when the name is null or
			// empty.
			if (TextUtils.isEmpty(name)) {
				from.setText(news.getAuthor());
			} else {
				from.setText(name);
			}
			// Concatenating with "" makes the click count a String, so setText shows it as text.
			clickCount.setText("" + news.getClick());

			// A new listener is made on each bind and captures this row's item, so a recycled view
			// opens the item it now shows.
			convertView.setOnClickListener(new MyOnClickListener(news));
		}
	}
	
	class MyOnClickListener implements View.OnClickListener {
		private News news;

		public MyOnClickListener(News news) {
			this.news = news;
		}

		@Override
		public void onClick(View v) {
			CommonUtil.BigItemClick(context, news);
		}
	}
}
