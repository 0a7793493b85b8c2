/*
 * Hosts two Hot_Item_Fragment pages in a ViewPager and keeps them in step with a two-button
 * RadioGroup. Checking a button moves the pager, and swiping sets the matching button, so either
 * control drives the other.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.BaseActivity;

public class HotActivity extends BaseActivity {

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_hot);
		setStateBarColor(0xFFF04343);
		initView();
	}

	public void initView() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(new CheckedChangeListener());
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// Page 0 maps to publishedBox and any other page to notPublishedBox; the check
				// also fires CheckedChangeListener, which requests the page already selected.
				if (position == 0) {
					radioGroup.check(R.id.publishedBox);
				} else {
					radioGroup.check(R.id.notPublishedBox);
				}
			}
		});
	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, and each
	 * new fragment receives its index under POSITION, which it uses to choose its data.
	 */
	public class MyFragmentAdapter extends FragmentPagerAdapter {

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new Hot_Item_Fragment();
			Bundle args = new Bundle();
			args.putInt(Hot_Item_Fragment.POSITION, position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at 2 to match the two radio buttons.
			return 2;
		}

	}

	class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {

			case R.id.publishedBox:
				viewPager.setCurrentItem(0);
				break;
			case R.id.notPublishedBox:
				viewPager.setCurrentItem(1);
				break;
			// Any other id leaves the pager where it is.
			default:
				break;
			}
		}
	}

}
