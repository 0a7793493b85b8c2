/*
 * Shows another user's articles by hosting a MyArticleFragment for the user id taken from the
 * intent.
 */
package com.calvotro.xhb.focusapp.ui.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.BaseActivity;

public class OtherArticleActivity extends BaseActivity {

	public static final String USER_ID="userId";
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_article);
		
		userId=getIntent().getStringExtra(USER_ID);
		
		initView();
	}
	public void initView() {
		Fragment fragment=new MyArticleFragment();
  		  Bundle bundle=new Bundle();
  		  // The position key is spelled the same as MyGameFragment.POSITION's value, and isMine
  		  // false marks the list as not the viewer's own.
  		  bundle.putInt("positon", 0);
  		  bundle.putString("userId", userId);
  		  bundle.putBoolean("isMine", false);
  		  fragment.setArguments(bundle);
  		  
  		  FragmentManager fragmentManager=getSupportFragmentManager();
  		  FragmentTransaction transaction=fragmentManager.beginTransaction();
  		  transaction.add(R.id.linearLayout1, fragment);
  		  // Commits while allowing state loss, so the add is not refused if the activity's state
  		  // was already saved.
  		  transaction.commitAllowingStateLoss();
 	}
}
