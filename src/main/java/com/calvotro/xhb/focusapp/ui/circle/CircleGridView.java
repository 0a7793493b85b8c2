/*
 * Shows a list of groups as a grid of single-line names that does not scroll, sizing its own
 * height from the item count so it can sit inside a scrolling parent. setData swaps in the list
 * and resizes the grid, and the inner adapter builds each cell in code. dispatchTouchEvent
 * swallows moves and cancels a press that is released over a different cell.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.xhb.focusapp.model.Group;

import java.util.ArrayList;
import java.util.List;

public class CircleGridView extends GridView {
	private List<Group> data = new ArrayList<Group>();
	private Context context;
	private Adapter adapter;
	/**
	 * Grid position under the finger at ACTION_DOWN, compared again at release.
	 */
	private int mPosition;

	public CircleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		adapter = new Adapter();
		setAdapter(adapter);
		setOnItemClickListener(new ItemClickListener());
	}

	public void setData(List<Group> list) {
		if (list != null) {
			data = list;
			// The row count is the item count divided by three, rounded up: 7 groups give 2 + 1 =
			// 3 rows, so the height is 3 × Dp2Px(40). A null list leaves the data and height
			// unchanged.
			int count = data.size() / 3;
			if (data.size() % 3 != 0) {
				count += 1;
			}
			// The cast requires the layout params to be AbsListView.LayoutParams, which holds when
			// the grid sits inside a list-type parent.
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) getLayoutParams();
			params.height = Dp2Px(40) * count;
			setLayoutParams(params);
			adapter.notifyDataSetChanged();
		}
	}

	// dp转換為px
	public int Dp2Px(float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 10 dp at density 1.5 gives 15.5, which is truncated to 15.
		return (int) (dp * scale + 0.5f);
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (data != null && data.size() != 0) ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Each new cell is a LinearLayout wrapping one TextView 40 dp tall, matching the
				// row height used in setData; recycled cells reuse that TextView through
				// getChildAt(0).
				convertView = new LinearLayout(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, Dp2Px(40));
				TextView textView = new TextView(context);
				textView.setTextColor(Color.BLACK);
				textView.setBackgroundColor(Color.WHITE);
				textView.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.CENTER_HORIZONTAL);
				textView.setTextSize(16);
				textView.setSingleLine(true);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setPadding(Dp2Px(10), 0, Dp2Px(10), 0);
				textView.setLayoutParams(params);
				((LinearLayout) convertView).addView(textView);
			}
			TextView text = (TextView) ((LinearLayout) convertView)
					.getChildAt(0);
			Group group = data.get(position);
			text.setText(group.getName());
			return convertView;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPosition = pointToPosition((int) event.getX(), (int) event.getY());
			break;
		// Returning true before the superclass sees any move event keeps the grid from scrolling.
		case MotionEvent.ACTION_MOVE:
			// 滑动事件直接消费，禁止滚动
			return true;
		case MotionEvent.ACTION_UP: // 手指松开后触发此事件
		case MotionEvent.ACTION_CANCEL: // 父控件拦截事件时触发
			// A release over a different cell than the press clears the pressed state and consumes
			// the event, so no item click fires.
			if (pointToPosition((int) event.getX(), (int) event.getY()) != mPosition) {
				setPressed(false);
				invalidate();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	}

}
