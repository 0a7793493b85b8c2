/*
 * Lays out news items two per row, where a row shows either one big item across the full width or
 * up to two normal items side by side. addAll pads incoming items with nulls, so every big item
 * lands in a left slot with a null in the right slot after it. The underlying list therefore holds
 * slots in pairs, and getCount reports rows, not slots. getView inflates one row layout for both
 * cases, and showData reads slots position*2 and position*2+1, switching between the big view and
 * the two columns. A tap on a column hands that column's item to CommonUtil.BigItemClick.
 */
package com.calvotro.xhb.focusapp.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TwoColumnNewsAdapter extends MyArrayAdapter<News> {
	private Context context;
	/**
	 * Row width in pixels, the screen width less 14dp, computed once. Big items get it whole, and
	 * each column's thumbnail height is derived from it.
	 */
	private int maxWidth;

	public TwoColumnNewsAdapter(Context context) {
		super(context);
		this.context = context;
		maxWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2Px(context, 14);
	}

	@Override
	public int getCount() {
		// Rows, rounded up: 5 slots give (int)(2.5+0.5) = 3 rows, and 4 slots give (int)(2.0+0.5)
		// = 2.
		return (int) (super.getCount() * 1.0 / 2 + 0.5);
	}

	// A big item fills a whole row, so a null placeholder takes the second column
	@Override
	public void addAll(Collection<? extends News> collection) {
		// Works on a copy, leaving the caller's list as it is. For example, [A, B(big), C] becomes
		// [A, null, B, null, C]: a big item in a second column first gets a null before it. The i++
		// steps past the inserted null, and size++ keeps the loop reaching the items that shifted.
		List<News> newslist = new ArrayList<News>(collection);
		int size = newslist.size();
		for (int i = 0; i < size; i++) {
			if (newslist.get(i).getIsBig() == 1) {
				// super.getCount()+i is the slot the item will take, and an odd slot is a right
				// column. With 3 slots already held, a big item at i=0 would land in slot 3, so a
				// null goes before it and it moves to slot 4.
				if ((super.getCount() + i) % 2 == 1) {
					newslist.add(i++, null);
					size++;
				}
				// The null after the big item fills the right slot of its row, so the next item
				// starts a new row.
				i++;
				newslist.add(i, null);
				size++;
			}
		}
		// Items and padding nulls are appended together, and getCount then counts rows of these
		// slots.
		super.addAll(newslist);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		if (convertView == null) {
			// One layout holds both the big view and the two columns, and showData resets their
			// visibility on every bind, because a recycled view may have shown the other kind.
			convertView = mInflater.inflate(R.layout.item_news_normal_vertical, null);
		}
		showData(convertView, position);
		return convertView;
	}

	private void showData(View convertView, int position) {
		ItemBigView bigItem = ViewHolder.get(convertView, R.id.itemBigView1);
		ImageView pic1 = ViewHolder.get(convertView, R.id.pic1),
				pic2 = ViewHolder.get(convertView, R.id.pic2);
		TextView titleTxt1 = ViewHolder.get(convertView, R.id.titleTxt1),
				titleTxt2 = ViewHolder.get(convertView, R.id.titleTxt2);
		TextView from1 = ViewHolder.get(convertView, R.id.from1), from2 = ViewHolder.get(convertView, R.id.from2),
				laber1 = ViewHolder.get(convertView, R.id.laber1), laber2 = ViewHolder.get(convertView, R.id.laber2);
		TextView clickCount1 = ViewHolder.get(convertView, R.id.clickCount1),
				clickCount2 = ViewHolder.get(convertView, R.id.clickCount2);
		LinearLayout ll1 = ViewHolder.get(convertView, R.id.ll1), ll2 = ViewHolder.get(convertView, R.id.ll2);
		// Row n starts at slot 2n, so row 2 shows slots 4 and 5.
		News news = getItem(position * 2);
		if (news == null) {
			return;
		}
		if (news.getIsBig() == 1) {
			bigItem.setVisibility(View.VISIBLE);
			int padding = DensityUtils.dp2Px(context, 5);
			bigItem.findViewById(R.id.fromLayout).setPadding(padding, 0, padding, 0);
			bigItem.findViewById(R.id.item_news_normal_titleTxt0).setPadding(padding, 0, padding, 0);
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			bigItem.setData(news, maxWidth, true);
		} else {
			bigItem.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) pic1.getLayoutParams();
			// Height is half the width left after a 7dp gap, at a 1.6 width-to-height ratio. With
			// maxWidth 1066px and 7dp = 21px, (1066-21)/2 = 522 by integer division, and 522/1.6
			// gives 326px.
			para.height = (int) ((maxWidth - DensityUtils.dp2Px(context, 7)) / 2 / 1.6F);
			pic1.setLayoutParams(para);
			ImageUtils.displayImage(pic1, news.getThumb());
			titleTxt1.setText(news.getTitle());
			from1.setText(news.getName());
			laber1.setText(news.getCategoryName());
			clickCount1.setText("" + news.getClick());
			// A new listener is made on each bind, so a recycled row's click goes to the item it
			// now shows.
			ll1.setOnClickListener(new MyOnClickListener(news));
			// The second column's item; an odd last item, or one before a big item, leaves it empty.
			if (position * 2 + 1 >= super.getCount() || getItem(position * 2 + 1) == null) {
				// INVISIBLE, unlike GONE, keeps the empty column's space in the layout.
				ll2.setVisibility(View.INVISIBLE);
				return;
			}
			news = getItem(position * 2 + 1);
			para = (RelativeLayout.LayoutParams) pic2.getLayoutParams();
			para.height = (int) ((maxWidth - DensityUtils.dp2Px(context, 7)) / 2 / 1.6F);
			pic2.setLayoutParams(para);
			ImageUtils.displayImage(pic2, news.getThumb());
			titleTxt2.setText(news.getTitle());
			from2.setText(news.getName());
			laber2.setText(news.getCategoryName());
			clickCount2.setText("" + news.getClick());
			ll2.setOnClickListener(new MyOnClickListener(news));
		}
	}

	/**
	 * Holds the one item its column shows and passes it to CommonUtil.BigItemClick on a tap.
	 */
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
