package com.calvotro.xhb.focusapp.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.calvotro.xhb.focusapp.model.Category;

import java.util.List;

/**
 * Creates each page's fragment only once and keeps it in sparseArray by position, so later getItem
 * calls return the same instance until setData drops the pages of the old categories.
 */
public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
	private List<Category> categories;
	private SparseArray<Fragment> sparseArray = new SparseArray<Fragment>();
	private FragmentManager fm;

	public TabPageIndicatorAdapter(FragmentManager fm, List<Category> datas) {
		super(fm);
		this.fm = fm;
		this.categories = datas;
	}

	public void setData(List<Category> datas) {
		this.categories = datas;
		// The pager finds a page's fragment by its position, so the old fragments must go first.
		FragmentTransaction transaction = fm.beginTransaction();
		for (int i = 0; i < sparseArray.size(); i++) {
			transaction.remove(sparseArray.valueAt(i));
		}
		transaction.commitAllowingStateLoss();
		fm.executePendingTransactions();
		sparseArray.clear();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment baseFragment = sparseArray.get(position);
		if (baseFragment != null) {
			return baseFragment;
		} else if (position == 0) {
			baseFragment = new ChoiceFragment();
			sparseArray.put(position, baseFragment);
			return baseFragment;
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			// The category id must be numeric; otherwise Integer.parseInt throws
			// NumberFormatException.
			bundle.putInt("id", Integer.parseInt(categories.get(position).getId()));
			baseFragment = new NewsFragment();
			baseFragment.setArguments(bundle);
			sparseArray.put(position, baseFragment);
			return baseFragment;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categories.get(position % categories.size()).getName();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
