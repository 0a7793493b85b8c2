/*
 * Builds the header placed above the friends list: a vertical stack that gains a banner and a
 * recent-update list the first time each gets non-empty data. Each child is created once and
 * reused, so the children appear in the order of their first non-empty call. Each recent-update
 * row shows a source's avatar and name, which open that source's article page, followed by its
 * articles, each of which opens the news detail screen.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.FriendRecentUpdate;
import com.calvotro.xhb.focusapp.model.HeadPic;
import com.calvotro.xhb.focusapp.model.OtherArticle;
import com.calvotro.xhb.focusapp.ui.newsDetail.AuthorArticleActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.ImageUtils;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;
import com.calvotro.xhb.focusapp.view.BannerLayout;

import java.util.List;

public class FriendHeaderView extends LinearLayout
{
	private BannerLayout bannerLayout;
	private Context context;
	private ListView listView1;

	public FriendHeaderView(Context context)
	{
		super(context);
		// Kept for inflating views and for starting activities from click listeners.
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setBannerData(List<HeadPic> data)
	{
		// Null or empty data returns early and leaves any banner already shown unchanged.
		if (null == data || 0 == data.size())
		{
			return;
		}
		if (null == bannerLayout)
		{
			bannerLayout = new BannerLayout(context);
			addView(bannerLayout);
		}
		bannerLayout.setData(data);
	}

	public BannerLayout getBannerLayout()
	{
		return bannerLayout;
	}

	public void setRecentUpdate(List<FriendRecentUpdate> data)
	{
		// Null or empty data returns early and leaves any list already shown in place.
		if (null == data || 0 == data.size())
		{
			return;
		}
		if (null == listView1)
		{
			// The layout is attached to this header, so listView1 can then be found by id on this
			// view.
			LayoutInflater.from(context).inflate(R.layout.friend_recent_update, this, true);
			listView1 = (ListView) findViewById(R.id.listView1);
		}
		// A new adapter is built on each call, so the previous rows are replaced rather than
		// appended to.
		RecentUpdateAdapter adapter = new RecentUpdateAdapter(context);
		adapter.addAll(data);
		listView1.setAdapter(adapter);
	}

	/**
	 * Rebuilds one row's article list from scratch because rows are recycled; an empty array hides
	 * the row's related-title block and leaves the row empty.
	 */
	private void loadRecentUpdate(LinearLayout layout, FriendRecentUpdate.Article[] array)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		layout.removeAllViews();
		// The title of this row, shown again when a recycled row gets articles.
		View title = ((View) layout.getParent()).findViewById(R.id.relatedTitleLayout);
		title.setVisibility(array == null || array.length == 0 ? View.GONE : View.VISIBLE);
		if (array == null || array.length == 0)
		{
			return;
		}
		for (final FriendRecentUpdate.Article data : array)
		{
			// Inflated without a parent because it is added to layout at the end of the loop.
			View view = inflater.inflate(R.layout.item_relative_news, null);
			TextView titleTxt = (TextView) view.findViewById(R.id.titleTxt);
			titleTxt.setText(data.getTitle());
			ImageView image = (ImageView) view.findViewById(R.id.image);
			ImageUtils.displayImage(image, data.getFiles());
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, NewsDetailActivity.class);
					// The article id travels under the news_id extra.
					intent.putExtra("news_id", data.getId());
					context.startActivity(intent);
				}
			});
			layout.addView(view);
		}
		return;
	}

	public class RecentUpdateAdapter extends ArrayAdapter<FriendRecentUpdate>
	{

		public RecentUpdateAdapter(Context context)
		{
			// Resource id 0 is never used because getView inflates its own row layout.
			super(context, 0);
		}

		/**
		 * Field initializers run after the super constructor, so getContext() is already set here.
		 */
		LayoutInflater inflater = LayoutInflater.from(getContext());

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are reused when passed in, so every view in the row is rebound below.
			if (null == convertView)
			{
				convertView = inflater.inflate(R.layout.item_friend_recent_update, null);
			}
			FriendRecentUpdate data = getItem(position);
			final OtherArticle source = data.getSource();
			ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
			TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
			LinearLayout recentUpdateLayout = MyArrayAdapter.ViewHolder.get(convertView, R.id.recentUpdateLayout);
			// A new listener is set on each bind, so a click uses the source of this position, not
			// that of the row's earlier item.
			MyArrayAdapter.ViewHolder.get(convertView, R.id.nameLayout).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, AuthorArticleActivity.class);
					intent.putExtra("type", "source");
					// Passes the source under the same extras that FriendsActivity uses for list
					// item clicks.
					intent.putExtra("author article", source);
					FriendHeaderView.this.context.startActivity(intent);
				}
			});
			ImageUtils.displayRoundImage(image, source.getFiles());
			nameTxt.setText(source.getName());
			loadRecentUpdate(recentUpdateLayout, data.getArticle());
			return convertView;
		}
	}
}
