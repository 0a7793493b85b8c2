/*
 * Binds Choice items of four kinds (feature, game, article, ad) to fixed-height rows showing a
 * label, a title and an image. Each bind attaches a touch listener to the row. Pressing starts a
 * one-second fade of the overlays, which are hidden when the fade ends. Releasing cancels the
 * fade, restores the overlays over a translucent black background and opens the screen for the
 * item's type. A cancelled gesture restores the row without navigating. Every listener works on
 * the views and item captured at bind time.
 */
package com.calvotro.xhb.focusapp.ui.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.Choice;
import com.calvotro.xhb.focusapp.model.News;
import com.calvotro.xhb.focusapp.ui.circle.ActivitysDetailActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.FeatureDetailActivity;
import com.calvotro.xhb.focusapp.ui.newsDetail.NewsDetailActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;
import com.calvotro.xhb.focusapp.util.ScreenUtils;

public class ChoiceAdapter extends MyArrayAdapter<Choice> {
	private Context context;
	
	/**
	 * Compared against Choice.getType(). An unknown type gets an empty label and opens the news
	 * detail when tapped.
	 */
	public  static final int TYPE_FEATURE=1;
	public  static final int TYPE_GAME=2;
	public  static final int TYPE_ARTICLE=3;
	public  static final int TYPE_AD=4;

	/**
	 * Row height is the screen width divided by 1.75, truncated; a 1080 px wide screen gives 617
	 * px.
	 */
	private int height;

	/**
	 * Built once and shared by every row's image load.
	 */
	private DisplayImageOptions options= CommonUtil.getImageBuilder().build();

	public ChoiceAdapter(Context context) {
		super(context);
		this.context = context;
		this.height = (int) (ScreenUtils.getScreenWidth(context) / 1.75F);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Layout params are set only when a row is inflated; recycled rows keep the height they
		// already have.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_choice, null);
			// The row spans the list width at the computed height.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			convertView.setLayoutParams(params);
		}

		final Choice choice = getItem(position);

		final TextView bannerTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.banner_tg);

		final TextView labelTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.item_choice_laber);

		final TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
		final ImageView picView = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.item_choice_pic);

		final View gameLayout = MyArrayAdapter.ViewHolder.get(convertView, R.id.gameLayout);
		final RelativeLayout item_choice_rl = MyArrayAdapter.ViewHolder.get(convertView, R.id.item_choice_rl);

		final int type = choice.getType();

		// Ad rows show the banner tag in place of the category label; the other tag is hidden
		// because recycled rows may have it shown.
		if (type == TYPE_AD) {
			bannerTxt.setVisibility(View.VISIBLE);
			labelTxt.setVisibility(View.GONE);
		} else {
			bannerTxt.setVisibility(View.GONE);
			labelTxt.setVisibility(View.VISIBLE);
			String label = "";
			if (type == TYPE_FEATURE) {
				label = "专题";
			} else if (type == TYPE_GAME) {
				label = "活动";
			} else if (type == TYPE_ARTICLE) {
				label = choice.getCategoryName();
			}
			labelTxt.setText(label);
		}

		// Game rows show a "start - end" time range and an address. Other rows hide that block,
		// since a recycled game row would still show it.
		if (type == TYPE_GAME) {
			gameLayout.setVisibility(View.VISIBLE);
			final TextView addressTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.addressTxt);
			final TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
			timeTxt.setText(choice.getHuodong_start_time() + " - "
					+ choice.getHuodong_end_time());
			addressTxt.setText(choice.getHuodong_address());
		} else {
			gameLayout.setVisibility(View.GONE);
		}

		// Ads take their title and image from the ad fields; every other type uses title and
		// bigThumb.
		final String title = type == TYPE_AD ? choice.getAdtitle() : choice.getTitle();
		// Game titles get one line, leaving room for the time and address block.
		titleTxt.setLines(type == TYPE_GAME ? 1 : 2);
		titleTxt.setText(title);
		ImageLoader.getInstance().displayImage(
				type == TYPE_AD ? choice.getAdImg() : choice.getBigThumb(), picView, options);

		// Whichever tag this type shows is the one the fade and restore steps touch.
		final View labelView = type == TYPE_AD ? bannerTxt : labelTxt;
		// A new listener is set on every bind, so the captured choice and type always match the
		// row's current item.
		item_choice_rl.setOnTouchListener(new View.OnTouchListener() {
			// Kept across events so the release or cancel can stop the fade that the press
			// started.
			ValueAnimator animator;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Alpha goes from 1 to 0 over 1000 ms; halfway through, the animated value
                        // is 0.5.
                        animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                        animator.setDuration(1000);
                        animator.addUpdateListener(new AlphaUpdateListener());
                        animator.addListener(new LayoutEndListener());
                        animator.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A row bound again while pressed gets no ACTION_DOWN, so animator may be null.
                        if (animator != null) {
                            // cancel() runs layoutEnd through the listener, hiding the overlays,
                            // so the restore lines must follow it to show them again.
                            animator.cancel();
                        }

						item_choice_rl
								.setBackgroundColor(getContext().getResources().getColor
										(R.color.black40));
						labelView.setVisibility(View.VISIBLE);
						titleTxt.setVisibility(View.VISIBLE);
						if (type == TYPE_GAME) {
							gameLayout.setVisibility(View.VISIBLE);
						}
                        // Article and unknown types share the news detail branch. Ads are wrapped
                        // in a News built from the choice's ad fields and handed to
                        // CommonUtil.adClick.
                        switch (type) {
                            case TYPE_FEATURE:
                                Intent intent = new Intent(context, FeatureDetailActivity.class);
                                intent.putExtra("id", choice.getAid());
                                context.startActivity(intent);
                                break;
                            case TYPE_GAME:
                                Intent intent1 = new Intent(context, ActivitysDetailActivity.class);
                                intent1.putExtra("activity_id", choice.getAid());
                                context.startActivity(intent1);
                                break;
                            case TYPE_ARTICLE:
                            default:
                                Intent intent2 = new Intent(context, NewsDetailActivity.class);
                                intent2.putExtra("news_id", choice.getId());
                                context.startActivity(intent2);
                                break;
                            case TYPE_AD:
                                News news = new News();
                                news.setAdIo(choice.getAdIo());
                                news.setTitle(choice.getTitle());
                                news.setAdUrl(choice.getAdUrl());
                                news.setBigThumb(choice.getBigThumb());
                                CommonUtil.adClick(context, news);
                                break;
                        }
                        break;
                    // A cancelled gesture, such as when the list takes over to scroll, restores
                    // the overlays without opening anything.
                    case MotionEvent.ACTION_CANCEL:
                        if (animator != null) {
                            animator.cancel();
                        }
                        item_choice_rl
                                .setBackgroundColor(getContext().getResources().getColor
                                        (R.color.black40));
                        labelView.setVisibility(View.VISIBLE);
                        titleTxt.setVisibility(View.VISIBLE);
                        if (type == TYPE_GAME) {
                            gameLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
				// Consuming every event keeps the row receiving the rest of the gesture, including
				// ACTION_UP and ACTION_CANCEL.
				return true;
			}

			class LayoutEndListener implements Animator.AnimatorListener {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					layoutEnd();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					layoutEnd();
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				/**
				 * Resets alpha to 1 but hides the overlays and clears the background, so a press
				 * held past a second leaves only the image until release.
				 */
				private void layoutEnd() {
					labelView.setAlpha(1.0f);
					titleTxt.setAlpha(1.0f);
					item_choice_rl.setAlpha(1.0f);
					if (type == TYPE_GAME) {
						gameLayout.setAlpha(1.0f);
						gameLayout.setVisibility(View.GONE);
					}

					labelView.setVisibility(View.GONE);
					item_choice_rl.setBackgroundColor(Color.TRANSPARENT);
					titleTxt.setVisibility(View.GONE);
				}
			}

			class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// ofFloat makes the animated value a Float, which is applied to every faded
					// view, including the game block on game rows.
					float value = (Float) animation.getAnimatedValue();
					labelView.setAlpha(value);
					titleTxt.setAlpha(value);
					item_choice_rl.setAlpha(value);
					if (type == TYPE_GAME) {
						gameLayout.setAlpha(value);
					}
				}
			}
		});

		return convertView;
	}
}
