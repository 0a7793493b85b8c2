/*
 * Supplies a two-page ViewPager with QuestionFragment pages, caching each by position so getItem
 * and instantiateItem share one instance. A new page gets its position, the shared page-count map
 * and a refresh flag, so setSelectedItem must run before pages are created.
 */
package com.calvotro.xhb.focusapp.ui.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.HashMap;

public class QuestionIndicatorAdapter extends FragmentPagerAdapter {
	private int selectedPosition;
	private HashMap<Integer, Integer> pageCountMap = new HashMap<Integer, Integer>();
	private SparseArray<Fragment> sparseArray = new SparseArray<Fragment>();

	public QuestionIndicatorAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = sparseArray.get(position);
		if (fragment == null) {
			fragment = new QuestionFragment();
			sparseArray.put(position, fragment);
			Bundle args = new Bundle();
			boolean refreshAfterLoadData = false;
			// Only the page matching selectedPosition when it is created gets true; selecting
			// another page later leaves existing arguments unchanged.
			if (selectedPosition == position) {
				refreshAfterLoadData = true;
			}
			args.putBoolean(QuestionFragment.REFRESH_AFTER_LOAD_DATA, refreshAfterLoadData);
			args.putInt(QuestionFragment.POSITION, position);
			args.putSerializable(QuestionFragment.PAGE_COUNT, pageCountMap);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 重建后 ViewPager 用的是恢复的 Fragment，不经过 getItem
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Overwrites the cache so getItem returns the attached fragment instead of building a
		// duplicate.
		sparseArray.put(position, fragment);
		return fragment;
	}

	public void setSelectedItem(int position) {
		this.selectedPosition = position;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as changed, so notifyDataSetChanged re-runs instantiateItem for
		// each.
		return PagerAdapter.POSITION_NONE;
	}

}
