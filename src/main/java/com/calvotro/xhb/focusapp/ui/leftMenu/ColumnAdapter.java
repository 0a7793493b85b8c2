/*
 * Shows special columns two to a row in a list: getCount reports half the item count rounded up,
 * and getView maps row p to items 2p and 2p+1, filling a left and a right cell. Each cell's image
 * is loaded asynchronously through ImageLoader, center-cropped to a square and passed with a
 * density-based corner radius to BitmapFillet. Tapping a cell opens ColumnDetailActivity with that
 * column's id.
 */
package com.calvotro.xhb.focusapp.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.model.SecialColumn;
import com.calvotro.xhb.focusapp.util.BitmapFillet;
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.MyArrayAdapter;

public class ColumnAdapter extends MyArrayAdapter<SecialColumn> {
	
	private int roundPx;
	private int imageHeight;
	
	private int imageWidth;
	
	// 图片显示配置
	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();
	private Context context;
	public ColumnAdapter(Context context) {
		super(context);
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The cast truncates density before multiplying, so a density of 2.75 gives 2*8 = 16
		// pixels, not 22.
		roundPx = (int) metrics.density * 8;
		// Half the screen width minus 40dp of margins, e.g. a 1080px screen at density 3 gives
		// (1080-120)/2 = 480px; the height is set equal so each slot is square.
		imageWidth = (int) ((metrics.widthPixels - 40*metrics.density) / 2);
		imageHeight = imageWidth;
	}
	
	// 每行显示两项
	@Override
	public int getCount() {
		// Counts rows, not items: 5 items give ceil(2.5) = 3 rows, and 0 items give 0.
		return (int) Math.ceil((super.getCount())/2.0);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// The cell heights are set only when a row is inflated; recycled rows keep the height
			// set on them here.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_special_column, null);
			View view1 = convertView.findViewById(R.id.layout1);
			view1.getLayoutParams().height = imageHeight;
			view1.requestLayout();
			
			View view2 = convertView.findViewById(R.id.layout2);
			view2.getLayoutParams().height = imageHeight;
			view2.requestLayout();
		}
		ImageView img1 = ViewHolder.get(convertView, R.id.image1);
		TextView nameTxt1 = ViewHolder.get(convertView, R.id.name1Txt);
		TextView description1Txt = ViewHolder.get(convertView, R.id.description1Txt);
		View layout1 = ViewHolder.get(convertView, R.id.leftLayout);
		
		ImageView img2 = ViewHolder.get(convertView, R.id.image2);
		TextView nameTxt2 = ViewHolder.get(convertView, R.id.name2Txt);
		TextView description2Txt = ViewHolder.get(convertView, R.id.description2Txt);
		View layout2 = ViewHolder.get(convertView, R.id.rightLayout);
		
		// Row 2 of a 5-item list reads item 4 on the left and checks item 5, which is out of
		// range, so the right cell is hidden.
		int position1 = position*2;
		SecialColumn column1 = getItem(position1);
		if (column1 != null) {
			loadImage(img1, column1);
			nameTxt1.setText(column1.getName());
			description1Txt.setText(column1.getDescription());
			layout1.setOnClickListener(new MyItemClickListenner(column1));
		}
		
		int position2 = ++position1;
		if (position2 < super.getCount()) {
			SecialColumn column2 = getItem(position2);
			if(column2 != null) {
				// The cell is made visible again because a recycled row may have been hidden for a
				// shorter, final row.
				layout2.setVisibility(View.VISIBLE);
				loadImage(img2, column2);
				nameTxt2.setText(column2.getName());
				description2Txt.setText(column2.getDescription());
				layout2.setOnClickListener(new MyItemClickListenner(column2));
			} else {
				layout2.setVisibility(View.INVISIBLE);
			}
		} else {
			layout2.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private void loadImage(ImageView img, SecialColumn column) {
		ImageLoader.getInstance().displayImage(column.getFile(), img, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) { }
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Bitmap src = loadedImage;
				int w = src.getWidth();
				int h = src.getHeight();
				int x = 0;
				int y = 0;
				// 居中裁剪成正方形
				if (w > h) {
					// A 400x300 image gives x = 50 and w = 300, cutting the middle 300x300 square.
					x = (int) ((w-h)/2.0);
					w = h;
				} else {
					y = (int) ((h-w)/2.0);
					h = w;
				}
				Bitmap bitmap1 = Bitmap.createBitmap(src, x, y, w, h);
				// The square and roundPx go to BitmapFillet with TOP, and the view is given the
				// returned bitmap instead of the loader's own.
				Bitmap bitmap2 = BitmapFillet.fillet(BitmapFillet.TOP, bitmap1, roundPx);
				// 为imageview设置图片
				((ImageView) view).setImageBitmap(bitmap2);
				
				// 原图已是正方形时 createBitmap 返回原图本身，它还在缓存里，不能回收
				if (bitmap1 != src) {
					bitmap1.recycle();
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) { }
		});
	}
	
	/**
	 * 绑定监听器
	 * 
	 */
	private class MyItemClickListenner implements View.OnClickListener{
		/**
		 * The column is captured per cell, so each click opens the item bound when this listener
		 * was set.
		 */
		private SecialColumn data;

		public MyItemClickListenner(SecialColumn data) {
			super();
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ColumnDetailActivity.class);
			// The detail screen receives only the column id, under the key "id".
			intent.putExtra("id", data.getId());
			context.startActivity(intent);
		}	
	}
}
