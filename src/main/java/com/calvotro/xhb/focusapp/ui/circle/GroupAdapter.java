/*
 * Binds each BanKuai post to a row inflated from item_circle_choice, showing the author avatar and
 * name, the title, up to three thumbnails, the URL-decoded description, the time and the click and
 * comment counts. getView reuses recycled rows through a ViewHolder kept in the row's tag. Tapping
 * the avatar or the name opens OtherUserInfoActivity with the author id. The constructor builds
 * the rounded avatar options and the thumbnail layout params before any row is bound.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.BanKuai;
import com.calvotro.xhb.focusapp.ui.my.OtherUserInfoActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.DensityUtils;
import com.calvotro.xhb.focusapp.util.ScreenUtils;

import java.net.URLDecoder;

public class GroupAdapter extends ArrayAdapter<BanKuai> {

	private Context context;
	private ViewHolder holder;
	private DisplayImageOptions options = CommonUtil.getImageBuilder()
			.build();
	/**
	 * Rounded to the avatar_width dimension, so it is built in the constructor, where a Context is
	 * available.
	 */
	private DisplayImageOptions optionsRound;
	/**
	 * One instance is shared by every thumbnail view, so all thumbnails get the same square size
	 * and margin.
	 */
	private LinearLayout.LayoutParams params;

	public GroupAdapter(Context context) {
		super(context, 0);
		this.context = context;
		optionsRound = CommonUtil.getRoundedImageBuilder(
				(int) context.getResources().getDimension(R.dimen.avatar_width))
				.build();
		initLayoutParams();

	}

	public void initLayoutParams() {
		int width = ScreenUtils.getScreenWidth(context);
		// Takes 40dp off the screen width and splits the rest into three square cells. For
		// example, a 1080px screen at density 3 gives (1080 - 120) / 3 = 320px per side.
		params = new LinearLayout.LayoutParams((width - DensityUtils.dp2Px(context, 40)) / 3,
				(width - DensityUtils.dp2Px(context, 40)) / 3);
		params.rightMargin = DensityUtils.dp2Px(context, 10);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once, then cached in the tag.
		// Recycled rows skip the lookups by reading the tag back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_circle_choice, null);
			holder.circle_icon = (ImageView) convertView
					.findViewById(R.id.circle_icon);
			holder.circle_name = (TextView) convertView
					.findViewById(R.id.circle_name);
			holder.circle_title = (TextView) convertView
					.findViewById(R.id.circle_title);
			holder.circle_pic_more = (LinearLayout) convertView
					.findViewById(R.id.circle_pic_more);
			holder.circle_dsc = (TextView) convertView
					.findViewById(R.id.circle_dsc);
			holder.circle_time = (TextView) convertView
					.findViewById(R.id.circle_time);
			holder.circle_click = (TextView) convertView
					.findViewById(R.id.circle_click);
			holder.circle_comments = (TextView) convertView
					.findViewById(R.id.circle_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BanKuai banKuai = getItem(position);
		// The thumbnail views are not in the holder, so they are found again by id on every bind.
		ImageView iv_pic[]=new ImageView[3];
		int imgId[]={R.id.circle_pic1,R.id.circle_pic2,R.id.circle_pic3};
		// Any exception during binding is printed, and the row is still returned, possibly only
		// partly filled.
		try {
			ImageLoader.getInstance().displayImage(banKuai.getPic(),
					holder.circle_icon, optionsRound);
			holder.circle_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getContext(),
							OtherUserInfoActivity.class);
					i.putExtra("userId", banKuai.getAuthor());
					getContext().startActivity(i);
				}
			});

			holder.circle_name.setText(banKuai.getAuthor_name());
			holder.circle_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getContext(),
							OtherUserInfoActivity.class);
					i.putExtra("userId", banKuai.getAuthor());
					getContext().startActivity(i);
				}
			});

			holder.circle_title.setText(banKuai.getName());
			// A null or empty pics array hides the whole thumbnail strip.
			if (banKuai.getPics() != null
					&& banKuai.getPics().length != 0) {
				holder.circle_pic_more.setVisibility(View.VISIBLE);
				// Every slot gets an explicit visibility, so a recycled row does not keep images
				// from its last item. For example, with two pics the first two slots show and the
				// third is GONE. With more than three, only the first three are shown.
				for (int i = 0; i < 3; i++) {
					iv_pic[i]=(ImageView) convertView.findViewById(imgId[i]);
					if (i < banKuai.getPics().length) {
						iv_pic[i].setVisibility(View.VISIBLE);
						iv_pic[i].setLayoutParams(params);
						ImageLoader.getInstance().displayImage(
								banKuai.getPics()[i],iv_pic[i],
								options);
					} else {
						iv_pic[i].setVisibility(View.GONE);
					}
				}

			} else {
				holder.circle_pic_more.setVisibility(View.GONE);
			}
			// The description is URL-decoded before display, using the platform default charset.
			holder.circle_dsc
					.setText(URLDecoder
							.decode(banKuai.getDescription()));
			holder.circle_time.setText(banKuai.getTime());
			holder.circle_click.setText(banKuai.getCount_click());
			holder.circle_comments.setText(banKuai.getCount_comment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the child views that are looked up once per inflated row.
	 */
	class ViewHolder {
		ImageView circle_icon;
		TextView circle_name;
		TextView circle_title;
		LinearLayout circle_pic_more;
		TextView circle_dsc;
		TextView circle_time;
		TextView circle_click;
		TextView circle_comments;
	}
}
