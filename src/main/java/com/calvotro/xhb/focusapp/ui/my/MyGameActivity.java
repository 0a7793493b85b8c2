/*
 * Hosts a ViewPager with a single MyGameFragment page and colors the status bar with the base
 * style color. Each fragment gets its page index under the "positon" key, and with one page that
 * index is always 0.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.BaseActivity;

public class MyGameActivity extends BaseActivity{
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_game);
		setStateBarColor(getResources().getColor(R.color.style_base));
		initView();
	}
	
	public void initView(){
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		
		viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
	}
	
	public class MyFragmentAdapter extends FragmentPagerAdapter{

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new MyGameFragment();
			Bundle bundle = new Bundle();
			// The key is the same string as MyArticleFragment.POSITION, written here as a literal.
			bundle.putInt("positon", position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// With a single page, getItem is asked only for position 0.
			return 1;
		}
		
	}
}
