/*
 * Serves as a grid of entry buttons: initView registers the activity as the click listener for
 * twelve buttons. onClick maps each button's view id to one target activity class and launches it
 * through a private startActivity overload that builds an explicit Intent. Swipe-back is disabled
 * in onCreate, and back presses go through a timed double-press check that ends the process.
 */
package com.calvotro.xhb.focusapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.leftMenu.ColumnActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.FeatureActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.GameActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.HotActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.LongArticleActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.MethodActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.PersonActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.PicActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.RankingActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.RecommendedActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.TranslatorActivity;
import com.calvotro.xhb.focusapp.ui.leftMenu.VideoActivity;

public class MainColumnActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Time in epoch milliseconds of the last back press that showed the exit toast. Because it
	 * starts at 0, the first press only ever shows the toast.
	 */
	private long lastTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_column_main);
		setSwipeBackEnable(false); //禁用滑动返回
		// initView must run after setContentView, since findViewById looks up views in the layout
		// that was just set.
		initView();
	}

	private void initView() {
		findViewById(R.id.videoBtn).setOnClickListener(this);
		findViewById(R.id.articleBtn).setOnClickListener(this);
		findViewById(R.id.chartBtn).setOnClickListener(this);
		findViewById(R.id.customerBtn).setOnClickListener(this);
		findViewById(R.id.picBtn).setOnClickListener(this);
		findViewById(R.id.hotBtn).setOnClickListener(this);
		findViewById(R.id.methodBtn).setOnClickListener(this);
		findViewById(R.id.rankListBtn).setOnClickListener(this);
		findViewById(R.id.translateBtn).setOnClickListener(this);
		findViewById(R.id.columnBtn).setOnClickListener(this);
		findViewById(R.id.featureBtn).setOnClickListener(this);
		findViewById(R.id.gameBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.videoBtn:
			startActivity(VideoActivity.class);
			break;
		case R.id.articleBtn:
			startActivity(LongArticleActivity.class);
			break;
		case R.id.chartBtn:
			startActivity(PersonActivity.class);
			break;
		case R.id.customerBtn:
			startActivity(RecommendedActivity.class);
			break;
		case R.id.picBtn:
			startActivity(PicActivity.class);
			break;
		case R.id.hotBtn:
			startActivity(HotActivity.class);
			break;
		case R.id.methodBtn:
			startActivity(MethodActivity.class);
			break;
		case R.id.rankListBtn:
			startActivity(RankingActivity.class);
			break;
		case R.id.translateBtn:
			startActivity(TranslatorActivity.class);
			break;
		case R.id.columnBtn:
			startActivity(ColumnActivity.class);
			break;
		case R.id.featureBtn:
			startActivity(FeatureActivity.class);
			break;
		case R.id.gameBtn:
			startActivity(GameActivity.class);
			break;
		}
	}

	/**
	 * Builds an explicit Intent for the given activity class, with no extras, and starts it.
	 */
	private void startActivity(Class<?> clazz) {
		context.startActivity(new Intent(context, clazz));
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Example: a press at 10,000 ms records the time and shows the toast. A second press at
		// 11,500 ms gives 1,500 < 2000 and exits. A press at 12,500 ms instead gives 2,500, so the
		// time is recorded again and the toast repeats.
		if (currentTime - lastTime < 2000) {
			System.exit(0);
		} else {
			lastTime = currentTime;
			showToast("再按一次退出" + getString(R.string.app_name));
		}
	}
}
