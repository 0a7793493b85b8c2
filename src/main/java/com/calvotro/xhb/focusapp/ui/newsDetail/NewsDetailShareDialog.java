/*
 * Full-screen dialog with share, copy-link, report and favourite buttons for an article or a post.
 * The caller passes the content fields through setContent before the user taps. onCreate stretches
 * the window to the display size and routes the button clicks to onClick. Tapping the backdrop,
 * copy, report or favourite dismisses the dialog after doing its action. getImagePath writes a
 * drawable resource to a cache file and returns that file's path.
 */
package com.calvotro.xhb.focusapp.ui.newsDetail;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.view.ReportDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class NewsDetailShareDialog extends AlertDialog implements
		View.OnClickListener {
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private Context context;
	// 根据isArticle 区分分享文章还是帖子
	private boolean isArticle;

	private String title;
	private String text;
	private String imagePath;
	private String imageURL;
	private String detailURL;
	private String id;
	private String authorId;

	public NewsDetailShareDialog(Context context, boolean isArticle) {
		super(context);
		this.context = context;
		this.isArticle = isArticle;
	}

	/**
	 * @param title
	 *            微博的标题
	 * @param text
	 *            QQ等平台的总结
	 * @param imageURL
	 *            wb分享图片
	 * @param imagePath
	 *            图片的路径，本地路径和URL路径都可以支持
	 * @param detailURL
	 *            图文或者文章详情的url
	 * @param id
	 *            图文或者文章的id
	 * @param authorId
	 *            分享图文publisher_id或文章author_id
	 * 
	 */
	public void setContent(String title, String text, String imageURL,
			String imagePath, String detailURL, String id, String authorId) {
		// The copy, report and favourite taps read detailURL, authorId and id, so this must run
		// before the user taps them; if it does not, they use null.
		this.title = title;
		this.text = text;
		this.imageURL = imageURL;
		this.imagePath = imagePath;
		this.detailURL = detailURL;
		this.id = id;
		this.authorId = authorId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_news_detail_share);
		initView();

	}

	private void initView() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Window width and height are set to the display's pixel size, after setContentView, so
		// the dialog covers the whole screen.
		params.width = dm.widthPixels;
		params.height = dm.heightPixels;
		window.setAttributes(params);

		// allLayout is the full-screen backdrop; a tap on it closes the dialog.
		findViewById(R.id.allLayout).setOnClickListener(this);
		findViewById(R.id.weixinMomentBtn).setOnClickListener(this);
		findViewById(R.id.weixinFriendBtn).setOnClickListener(this);
		findViewById(R.id.weiboBtn).setOnClickListener(this);
		findViewById(R.id.qqBtn).setOnClickListener(this);
		findViewById(R.id.qqZoneBtn).setOnClickListener(this);
		findViewById(R.id.copyBtn).setOnClickListener(this);
		findViewById(R.id.favorBtn).setOnClickListener(this);
		// 如果分享文章，则隐藏举报按钮
		View report = findViewById(R.id.reportBtn);
		report.setVisibility(isArticle ? View.GONE : View.VISIBLE);
		report.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.allLayout:
			dismiss();
			return;
		case R.id.copyBtn:
			ClipboardManager clipboardManager = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Puts detailURL on the clipboard as plain text under a fixed label.
			clipboardManager.setPrimaryClip(ClipData.newPlainText(
					"newPlainTextLabel", detailURL));
			Toast.makeText(context, "已经复制到剪贴板", Toast.LENGTH_SHORT).show();
			dismiss();
			return;
		case R.id.reportBtn:
			// With no user logged in, the login screen opens in place of the report dialog; the
			// share dialog is dismissed either way.
			if (MyApplication.getInstance().getCurrentUser() == null) {
				context.startActivity(new Intent(context, LoginActivity.class));
			} else {
				ReportDialog dialog = new ReportDialog(context, authorId);
				dialog.show();
			}
			dismiss();
			return;
		case R.id.favorBtn:
			// Passes 1 for an article and 2 otherwise; the last argument is always 1.
			CollectUtil.collect(context, id, isArticle ? 1 : 2, 1);
			dismiss();
			return;
		}
	}

	/**
	 * Decodes the drawable resource and writes it as a PNG at quality 100 to "shareImage" plus the
	 * resource id in the cache directory. The path is returned even when opening the file failed.
	 */
	public String getImagePath(int resId) {
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);
		File file = new File(context.getCacheDir(), "shareImage" + resId);
		try {
			b.compress(Bitmap.CompressFormat.PNG, 100,
					new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Shows the text in a short toast.
	 */
	private void showNotification(String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
}
