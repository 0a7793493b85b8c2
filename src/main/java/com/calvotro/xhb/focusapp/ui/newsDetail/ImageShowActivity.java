/*
 * Shows a swipeable set of full-size images whose URLs come in the launching intent, opening at a
 * given index and keeping an "n/total" label in step with the current page. onCreate reads the
 * extras and closes the screen when there are no URLs. Otherwise it configures the shared
 * ImageLoader before building the pager, because each page starts an ImageLoader request when it
 * is created. A page shows a progress bar until its bitmap arrives, then swaps in a zoomable
 * PhotoView. saveImage re-encodes the current page's disk-cached file as a JPEG into a folder on
 * external storage, or in app storage when none is mounted.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Date;

import uk.co.senab.photoview.PhotoView;

/**
 * 多张大图显示
 * 
 */
public class ImageShowActivity extends BaseActivity {
	/**
	 * Extra key under which a String array of image URLs is expected; it is read with
	 * getSerializableExtra.
	 */
	public static final String IAMGE_URLS = "imageURL";
	/**
	 * Extra key for the zero-based index of the image to open first; when absent it defaults to 0.
	 */
	public static final String POSITION = "position";

	private ViewPager viewPager;

	private String[] imageURLs;
	private int position = 0;
	private DisplayImageOptions options;
	private TextView imageIndicatorTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);

		Intent intent = getIntent();
		Object object = intent.getSerializableExtra(IAMGE_URLS);
		// Anything other than a String array, including a missing extra, leaves imageURLs null, so
		// the check below finishes the activity.
		if (object instanceof String[]) {
			imageURLs = (String[]) object;
		}
		position = intent.getIntExtra(POSITION, 0);
		// The return matters: without it initView would index a null or empty array after finish()
		// was requested.
		if (imageURLs == null || imageURLs.length == 0) {
			finish();
			return;
		}
		options = CommonUtil.getImageBuilder().build();
		// The loader must be configured here, before initView creates pages that call
		// ImageLoader.getInstance().loadImage.
		initImageLoader();
		initView();
	}

	private void initView() {
		imageIndicatorTxt = (TextView) findViewById(R.id.imageIndicatorTxt);
		// The label is one-based: a start index of 2 with five URLs reads "3/5".
		imageIndicatorTxt.setText((position + 1) + "/" + imageURLs.length);
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// This parameter shadows the field, so the field keeps the starting index while
				// the label follows the selected page.
				imageIndicatorTxt.setText((position + 1) + "/"
						+ imageURLs.length);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Called after setAdapter so the pager knows the page count when it jumps to the start
		// index.
		viewPager.setCurrentItem(position);
	}

	/**
	 * Looks up the current page's URL in the ImageLoader disk cache; a null file means the image
	 * is not cached yet, and the method returns without writing or telling the user.
	 */
	public void saveImage(View view) {
		File file = ImageLoader.getInstance().getDiskCache()
				.get(imageURLs[viewPager.getCurrentItem()]);
		if (file == null) {
			return;
		}
		File target;
		// Uses a folder on the external storage root when storage is mounted, and otherwise the
		// same relative folder under the app's private files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			target = new File(Environment.getExternalStorageDirectory(),
					"/xhb/newsreader");
		} else {
			target = new File(getFilesDir(), "/xhb/newsreader");
		}
		// The mkdirs and canWrite results are only logged; mkdirs also returns false when the
		// folder already exists.
		Log.i("mytag", "mkdirs:" + target.mkdirs() + "  "+target.canWrite() );
		// The file name is the current time in milliseconds followed by ".jpg".
		target = new File(target, new Date().getTime() + ".jpg");
		// The cached file is decoded and then re-encoded as JPEG at quality 80, so the saved copy
		// is a JPEG whatever the source format was. A null bitmap means the file could not be
		// decoded, and nothing is written.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return;
		}
		
		try {
			target.createNewFile();
			FileOutputStream out = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			showToast("图片保存成功");
		} catch (Exception e) {
			// A failed write is only logged; the success toast is skipped.
			Log.e("mytag", e.getMessage(), e);
		} finally {
			// The bitmap is used only for this save and is recycled whether or not writing
			// succeeded.
			bitmap.recycle();
		}

	}

	/**
	 * Creates one page per URL, inflating a new view for each page instead of reusing old ones.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			return imageURLs.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final View layout = inflater
					.inflate(R.layout.item_image_show, null);
			// For an empty URL no load starts, and the page stays as inflated.
			if (!TextUtils.isEmpty(imageURLs[position])) {
				ImageLoader.getInstance().loadImage(imageURLs[position],
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								// The listener captures this page's layout, so the bitmap is
								// placed in the page that asked for it even after the user swipes
								// on.
								if (layout != null) {
									// Only a completed load hides the spinner and reveals the
									// PhotoView; a failed or cancelled load leaves the spinner
									// showing.
									layout.findViewById(R.id.progressBar1)
											.setVisibility(View.GONE);
									PhotoView photoView = (PhotoView) layout
											.findViewById(R.id.photoView1);
									photoView.setVisibility(View.VISIBLE);
									photoView.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								
							}
						});
			}
			// The page is added to the container and also returned as its key; isViewFromObject
			// compares the two by identity.
			container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Sets up the process-wide ImageLoader: threads below normal priority, one cached size per
	 * image in memory, MD5-named disk cache files, a 50 MB disk cap (50*1024*1024 = 52,428,800
	 * bytes), and LIFO order so the newest requests load first.
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		builder.denyCacheImageMultipleSizesInMemory();
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		builder.diskCacheSize(50 * 1024 * 1024);
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.writeDebugLogs(); 
		ImageLoader.getInstance().init(builder.build());
	}
}
