/*
 * Shows a full-width dialog pinned to the bottom of the screen with four text buttons, and
 * forwards every tap to one registered listener as an integer code. onCreate sets up the window
 * before it inflates the layout, then initView makes the dialog itself the click handler of each
 * button. onClick maps the tapped view's id to the code. A listener is expected to be set through
 * setOnButtonClickListener before any button is tapped.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.R;

public class StationAdvertisingDialog extends AlertDialog implements View.OnClickListener {
	private TextView dialog_sad_refresh;
	private TextView dialog_sad_share;
	private TextView dialog_sad_openbybrowser;
	private TextView dialog_sad_cancle;
	private OnButtonClickListener onButtonClickListener;
	private View mView;

	/**
	 * One callback serves all four buttons, and the int tells which one was tapped, so a new
	 * button needs a new code here and a new case in onClick.
	 */
	public interface OnButtonClickListener{
		/**0-刷新 1-分享 2-在浏览器打开 3-取消*/
		public void onClick(int type);
	}
	public StationAdvertisingDialog(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceStat) {
		// Window features must be requested before any content is set, which is why this runs
		// ahead of super.onCreate and setContentView; the transparent background lets the layout's
		// own background show.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.onCreate(savedInstanceStat);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Setting the width to the screen width in pixels and the gravity to BOTTOM makes the
		// dialog span the screen along its bottom edge.
		params.width = getContext().getResources().getDisplayMetrics().widthPixels;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.dialog_window_animation);// 设置窗口动画
		// The layout is inflated with a null parent, so its root layout params are dropped and the
		// window params above control the size.
		mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_stationadvertising, null);
		setContentView(mView);
		initView();
	}

	private void initView(){
		// These values are raw pixels, not dp, so the visible padding changes with screen density.
		mView.setPadding(20, 20, 20, 20);
		dialog_sad_refresh = (TextView) mView.findViewById(R.id.dialog_sad_refresh);
		dialog_sad_refresh.setOnClickListener(this);
		dialog_sad_share = (TextView) mView.findViewById(R.id.dialog_sad_share);
		dialog_sad_share.setOnClickListener(this);
		dialog_sad_openbybrowser = (TextView) mView.findViewById(R.id.dialog_sad_openbybrowser);
		dialog_sad_openbybrowser.setOnClickListener(this);
		dialog_sad_cancle = (TextView) mView.findViewById(R.id.dialog_sad_cancle);
		dialog_sad_cancle.setOnClickListener(this);
	}
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	@Override
	public void onClick(View view) {
		// Ids other than the four buttons fall through the switch and are ignored.
		switch (view.getId()) {
			case R.id.dialog_sad_refresh:onButtonClickListener.onClick(0);break;
			case R.id.dialog_sad_share:onButtonClickListener.onClick(1);break;
			case R.id.dialog_sad_openbybrowser:onButtonClickListener.onClick(2);break;
			case R.id.dialog_sad_cancle:onButtonClickListener.onClick(3);break;
		}
	}
}
