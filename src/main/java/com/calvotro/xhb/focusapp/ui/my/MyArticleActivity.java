/*
 * Shows the user's articles on two pages, published and unpublished, kept in step with a radio
 * group. Checking a button moves the pager, and selecting a page checks the matching button. The
 * help button opens a notice screen. The publish button opens the contribute screen if there is a
 * current user, or the login screen if not. A successful contribute result makes every page reload
 * its first page.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.ui.memberCenter.ContributeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心 - -我的文章
 *
 */
public class MyArticleActivity extends BaseActivity implements View.OnClickListener {
	private MyFragmentAdapter adapter;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_article);
		setStateBarColor(getResources().getColor(R.color.style_base));

		initView();
	}

	public void initView() {
		findViewById(R.id.helpBtn).setOnClickListener(this);
		findViewById(R.id.publishBtn).setOnClickListener(this);
		
		RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		// This listener reads viewPager, so it only works once initView has assigned the pager
		// below.
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				switch (checkedId) {
				case R.id.publishedBox:
					viewPager.setCurrentItem(0);
					break;
				case R.id.notPublishedBox:
					viewPager.setCurrentItem(1);
					break;
				}
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		adapter = new MyFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page 0 maps to publishedBox and any other page to notPublishedBox, matching the
				// switch in the radio listener.
				radioGroup1.check(position == 0 ? R.id.publishedBox: R.id.notPublishedBox);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the contribute screen is started for a result (request code 0), so the request code
		// is not checked.
		if (resultCode == RESULT_OK) {
			// getItem returns the list entry, which instantiateItem replaces with the live
			// fragment, so the reload reaches the fragments actually shown.
			for (int i = 0; i < adapter.getCount(); i++) {
				((MyArticleFragment) adapter.getItem(i)).loadFirstPageData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.helpBtn:
			startActivity(new Intent(context, PublishNoticeActivity.class));
			break;

		case R.id.publishBtn:
			// Without a current user, the login screen opens instead and no result comes back.
			if (MyApplication.getInstance().getCurrentUser()!=null) {
				startActivityForResult(new Intent(context, ContributeActivity.class), 0);
			}else{
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		}
	}

	public class MyFragmentAdapter extends FragmentPagerAdapter {
		private List<Fragment> list = new ArrayList<Fragment>();

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);

			// getCount is fixed at 2, so this builds exactly one fragment per page, each told its
			// index under the key "positon".
			for (int i = 0; i < getCount(); i++) {
				MyArticleFragment fragment = new MyArticleFragment();
				
				Bundle data = new Bundle();
				data.putInt("positon", i);
				fragment.setArguments(data);
				
				list.add(fragment);
			}
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 重建后 ViewPager 用的是恢复的 Fragment，不经过 getItem
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Storing the returned fragment keeps getItem pointing at the restored instance rather
			// than the unattached one built in the constructor.
			list.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// This count drives the constructor loop and the reload loop in onActivityResult.
			return 2;
		}
	}
}
