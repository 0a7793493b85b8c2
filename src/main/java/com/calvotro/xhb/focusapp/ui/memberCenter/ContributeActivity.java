/*
 * Lets the current user write a new contribution or edit an existing article, with a title and a
 * body where each picture is an `<img src="..."/>` tag overlaid by an ImageSpan thumbnail.
 * onCreate loads either a draft saved in preferences under keys tied to the user token, or an
 * existing article. initData then waits for layout to size thumbnails, and downloads any remote
 * pictures before rendering. Album or camera pictures are compressed to JPEG in an app folder and
 * appended as tags. On submit, the files still referenced in the text are uploaded one after
 * another, each local path is swapped for its returned URL, and publish posts the result. The
 * fields content and picDirs carry state across all of these steps.
 */
package com.calvotro.xhb.focusapp.ui.memberCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.R;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.Article;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
import com.calvotro.xhb.focusapp.ui.my.MyArticleEditDialog;
import com.calvotro.xhb.focusapp.util.L;
import com.calvotro.xhb.focusapp.util.PreferencesConfig;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.util.imageSelector.AvatorDialog;
import com.calvotro.xhb.focusapp.view.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ContributeActivity extends BaseActivity
{
	/**
	 * Intent extra key. When it is absent or empty the screen starts from the saved draft;
	 * otherwise it edits the article with this id.
	 */
	public static final String ID = "id";
	private LinearLayout		loadingLayout;
	private EditText			titleTxt;
	private EditText			contentEdt;
	/**
	 * Folder returned by getDir, where compressed album pictures and camera shots are written.
	 */
	private String				directory;
	private String				title;
	private String				content;
	/**
	 * Both keys end with the user token, for example "draft_title" plus token "abc" gives
	 * "draft_titleabc", so drafts of different accounts stay apart.
	 */
	private String				titleKey;
	private String				contentKey;
	/**
	 * Holds the last upload or publish request started, so onDestroy can cancel it.
	 */
	private HttpHandler<String>	handler;
	/**
	 * Counts remote image downloads that have finished; loadImage renders the body once this
	 * equals picURLs.size().
	 */
	private int					finishedImageCount;
	private PreferencesConfig	preferencesConfig;
	private String				id;
	/**
	 * Pixel width of every inline thumbnail, a third of the editor width; it stays zero until the
	 * runnable posted in initData runs.
	 */
	private int					imgWidth;
	/**
	 * Target file handed to the camera, which returns no path of its own, so the result handler
	 * reads the picture from here.
	 */
	private Uri					origUri;

	private final int			RESULT_CAMERA		= 2;
	private final int			RESULT_CHOOSEPIC	= 1;

	private AvatorDialog		avatorDialog;

	/**
	 * Local picture files currently inserted in the body; submit prunes this list and uploads what
	 * remains, in order.
	 */
	private List<File>			picDirs				= new ArrayList<File>();
	private List<String>		picURLs				= new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute);
		id = getIntent().getStringExtra(ID);
		if(savedInstanceState != null)
		{
			// the camera may be in front while the system recreates this screen
			origUri = savedInstanceState.getParcelable("origUri");
			// Restoring the list keeps pictures added before recreation in the upload set.
			picDirs = (List<File>) savedInstanceState.getSerializable("picDirs");
		}
		initView();
		initAvatorDialog();
		directory = getDir();
		preferencesConfig = MyApplication.getInstance().getPreferencesConfig();

		User user = MyApplication.getInstance().getCurrentUser();
		String token = user.getToken();
		titleKey = "draft_title" + token;
		contentKey = "draft_content" + token;

		if(TextUtils.isEmpty(id))
		{
			title = preferencesConfig.getString(titleKey);
			content = preferencesConfig.getString(contentKey);
			initData();
		}
		else
		{
			// Edit mode: the article is fetched first, and the fields are filled only in the
			// callback.
			MyArticleEditDialog.editArticle(context, 2, id, new MyArticleEditDialog.Callback()
			{

				@Override
				public void onSuccess(Article article)
				{
					title = article.getTitle();
					content = article.getContent();
					// publish wraps every image tag in `<br/>`, so stripping them here keeps
					// re-edited content from gaining extra breaks on each save.
					content = content.replace("<br/>", "");
					initData();
				}
			});
		}
	}

	private void initData()
	{
		if(!TextUtils.isEmpty(title))
		{
			titleTxt.setText(title);
		}

		// the editor width is only known after layout
		contentEdt.post(new Runnable()
		{
			@Override
			public void run()
			{
				// For example, an editor 900 px wide gives thumbnails 300 px wide.
				imgWidth = contentEdt.getWidth() / 3;
				if(!TextUtils.isEmpty(content))
				{
					// Bodies with remote pictures must be downloaded first so that dealPic can
					// find real files; bodies with local paths only render at once.
					if(content.contains("<img src=\"http:"))
					{
						loadImage();
					}
					else
					{
						contentEdt.setText(dealPic(content));
					}
				}
			}
		});
	}

	protected void loadImage()
	{
		// `.` does not cross line breaks, so each match runs from "<img src" to the last "/>" on
		// the same line; url2Pic puts each tag on its own line.
		Pattern p = Pattern.compile("<img src.*/>");
		Matcher matcher = p.matcher(content);
		while(matcher.find())
		{
			String picTxt = matcher.group();
			if(picTxt.contains("http:"))
			{
				picURLs.add(getURLOrPath(picTxt));
			}
		}

		for(int i = 0; i < picURLs.size(); i++)
		{
			final String url = picURLs.get(i);
			// Each URL goes through the xUtils image cache; whether the file comes from cache or
			// network, the URL inside content is replaced by the local file path.
			x.image().loadFile(url, new ImageOptions.Builder().build(), new CacheCallback<File>()
			{

				@Override
				public void onError(Throwable arg0, boolean arg1)
				{}

				@Override
				public boolean onCache(File file)
				{
					content = content.replace(url, file.getAbsolutePath());
					return false;
				}

				@Override
				public void onCancelled(CancelledException arg0)
				{}

				@Override
				public void onSuccess(File file)
				{
					content = content.replace(url, file.getAbsolutePath());
				}

				@Override
				public void onFinished()
				{
					// Only when the counter reaches the number of URLs is the text rendered. URLs
					// whose download gave no file remain as text, and dealPic skips them because
					// no such file exists.
					finishedImageCount++;
					L.i("onFinished");
					if(finishedImageCount == picURLs.size())
					{
						contentEdt.setText(dealPic(content));
					}
				}
			});
		}
	}

	/**
	 * Takes the text between the fixed 10-character prefix and the first `"/>`. For example, `<img
	 * src="/d/p.jpg"/>` gives "/d/p.jpg". It returns "" when `"/>` does not come after the prefix.
	 */
	private String getURLOrPath(String picTxt)
	{
		int startIndex = "<img src=\"".length();
		int endIndex = picTxt.indexOf("\"/>");
		return (startIndex != -1 && startIndex < endIndex) ? picTxt.substring(startIndex, endIndex) : "";
	}

	/**
	 * Keeps the raw tag text and lays an ImageSpan exactly over each tag whose path is an existing
	 * file, recording that file in picDirs. The text therefore still holds the path that submit
	 * later searches for. Tags with missing files stay as plain text.
	 */
	private SpannableStringBuilder dealPic(String content)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		Pattern p = Pattern.compile("<img src.*/>");
		Matcher matcher = p.matcher(content);
		while(matcher.find())
		{
			String picTxt = matcher.group();
			final String picUrlOrPath = getURLOrPath(picTxt);
			File pic = new File(picUrlOrPath);
			if(!pic.exists())
				continue;
			picDirs.add(pic);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the width and height without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pic.getAbsolutePath(), options);

			// Keeps the aspect ratio: a 1200×800 picture with imgWidth 300 gives a height of
			// 300*800/1200 = 200.
			int imgHeight = imgWidth * options.outHeight / options.outWidth;

			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

			Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + pic.getPath(), displayImageOptions);
			// If any picture cannot be decoded, the screen closes and later tags are left
			// unrendered.
			if(bitmap == null)
			{
				finish();
				break;
			}
			Bitmap compressedBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, false);
			// Only the scaled copy is kept by the span; the full-size bitmap is released.
			bitmap.recycle();
			ImageSpan imgSpan = new ImageSpan(this, compressedBitmap, ImageSpan.ALIGN_BOTTOM);
			builder.setSpan(imgSpan, matcher.start(), matcher.start() + picTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Uses an "image" subfolder of the app-specific external files folder when external storage is
	 * emulated, otherwise of the internal files folder, and creates it if missing.
	 */
	private String getDir()
	{
		String path;
		if(Environment.isExternalStorageEmulated())
			path = new File(getExternalFilesDir(null), "image/").getAbsolutePath();
		else
			path = new File(getFilesDir(), "image/").getAbsolutePath();
		File file = new File(path);
		if(!file.exists())
			file.mkdirs();

		return path;
	}

	private void initView()
	{
		loadingLayout = (LinearLayout) findViewById(R.id.contribute_loading);
		contentEdt = (EditText) findViewById(R.id.contribute_etx_content);
		titleTxt = (EditText) findViewById(R.id.contribute_etx_title);
	}

	/**
	 * Builds the picture chooser: the negative button opens the album with RESULT_CHOOSEPIC, and
	 * the positive button starts the camera with RESULT_CAMERA.
	 */
	private void initAvatorDialog()
	{
		avatorDialog = new AvatorDialog(this);
		avatorDialog.setTitle("选择照片");
		avatorDialog.setNegativeButton("从手机相册中选择", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				avatorDialog.dismiss();
				Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
				openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, RESULT_CHOOSEPIC);
			}
		});
		avatorDialog.setPositiveButton("拍照", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				avatorDialog.dismiss();
				// The file name carries a timestamp to the second (yyyyMMddHHmmss) and is kept in
				// origUri for onActivityResult.
				origUri = Uri.fromFile(new File(directory, "temppic_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg"));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
				startActivityForResult(intent, RESULT_CAMERA);
			}
		});
	}

	/**
	 * Stores the editor text as plain text, tags with local paths included; spans are not stored,
	 * and dealPic rebuilds them on the next load. view may be null, as onBackPressed calls it that
	 * way.
	 */
	public void saveDraft(View view)
	{
		String title = titleTxt.getText().toString();
		String content = contentEdt.getText().toString();
		preferencesConfig.setString(titleKey, title);
		preferencesConfig.setString(contentKey, content);
		showToast("保存草稿成功");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		File file = null;
		// Both branches compress into the picture folder, record the file in picDirs and append
		// its spanned tag at the end of the body; a failed compression inserts nothing.
		switch(requestCode)
		{
			case RESULT_CHOOSEPIC:
				if(data != null)
				{
					file = new File(directory, "temppic_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg");
					Uri originalUri = data.getData();
					String path = "content".equals(originalUri.getScheme()) ? getRealPathFromURI(originalUri) : originalUri.getPath();
					File origFile = new File(path);
					if(!compressPic(origFile, file))
						break;
					picDirs.add(file);
					contentEdt.append(url2Pic(file));
				}
				break;
			case RESULT_CAMERA:
				if(resultCode == RESULT_OK)
				{
					file = new File(origUri.getPath());
					// The camera shot is recompressed in place, overwriting its own file.
					if(!compressPic(file, file))
						break;
					picDirs.add(file);
					contentEdt.append(url2Pic(file));
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns "" when the query gives no cursor, no row, or a null DATA value.
	 */
	public String getRealPathFromURI(Uri contentUri)
	{
		String res = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if(!cursor.isNull(column_index))
					res = cursor.getString(column_index);
			}
			cursor.close();
		}
		return res;
	}

	/**
	 * Wraps the tag in newlines and spans indices 1 to length-1, which is exactly the tag. For
	 * "/d/p.jpg" the text is "\n<img src=\"/d/p.jpg\"/>\n" and the span starts after the first
	 * newline.
	 */
	private CharSequence url2Pic(File f)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), options);

		int imgHeight = imgWidth * options.outHeight / options.outWidth;
		SpannableStringBuilder txt = new SpannableStringBuilder("\n<img src=\"" + f.getPath() + "\"/>\n");

		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file:///" + f.getPath(), displayImageOptions);
		Bitmap compressedBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, false);
		bitmap.recycle();
		ImageSpan imgSpan = new ImageSpan(this, compressedBitmap, ImageSpan.ALIGN_BOTTOM);
		txt.setSpan(imgSpan, 1, txt.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return txt;
	}

	public void showChooseDialog(View view)
	{

		// The chooser opens only when external storage is mounted; otherwise a toast is shown.
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED))
		{
			avatorDialog.show();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "内存卡不可用，请检测", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Trims both fields, drops pictures no longer in the text, gives each remaining file a .jpg
	 * name, then either starts the upload chain or publishes directly.
	 */
	public void submit(View view)
	{
		String title = titleTxt.getText().toString().trim();
		content = contentEdt.getText().toString().trim();

		if(picDirs.size() != 0)
		{
			for(int i = 0; i < picDirs.size(); i++)
			{
				File f = picDirs.get(i);
				// A picture whose path is no longer in the text was deleted by the user; i-- stops
				// the element that shifts into this slot from being skipped.
				if(!content.contains(f.getAbsolutePath()))
				{
					picDirs.remove(f);
					i--;
				}
			}
			L.i("picDirs.size:" + picDirs.size());

			picURLs.clear();

			for(int i = 0; i < picDirs.size(); i++)
			{
				File file = picDirs.get(i);
				String fileName = file.getAbsolutePath();
				// A file not ending in .jpg is copied to name + ".jpg". Its path in the text is
				// updated so the later URL substitution can match it.
				if(!fileName.endsWith(".jpg"))
				{
					File fileRenamed = new File(fileName + ".jpg");
					renameFile(file, fileRenamed);

					picDirs.set(i, fileRenamed);
					content = content.replace(file.getAbsolutePath(), fileRenamed.getAbsolutePath());
				}
			}

			for(File f : picDirs)
			{
				L.d("path:" + f.getAbsolutePath());
			}

			// Pruning may empty the list, in which case the body is published at once. Otherwise
			// only the first file is sent here, and UploadHandler sends the rest.
			if(picDirs.size() != 0)
				upload(picDirs.get(0));
			else
				publish(title, content);
		}
		else
		{
			publish(title, content);
		}
	}

	/**
	 * Copies bytes in 1 KB chunks and leaves the old file in place. Errors are printed and not
	 * thrown, so the caller carries on with the new name either way.
	 */
	public void renameFile(File oldFile, File newfile)
	{
		FileInputStream fin = null;
		FileOutputStream fos = null;

		try
		{
			fin = new FileInputStream(oldFile);
			fos = new FileOutputStream(newfile);
			byte[] buffer = new byte[1024];
			int r;
			while((r = fin.read(buffer)) != -1)
			{
				fos.write(buffer, 0, r);
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(fin != null)
				{
					fin.close();
				}
				if(fos != null)
				{
					fos.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the file with the token and imgType 2; when there is no current user, nothing is sent.
	 */
	private void upload(File file)
	{
		L.d("upload file.exists:" + file.exists());
		User user = MyApplication.getInstance().getCurrentUser();
		if(user != null)
		{
			String token = user.getToken();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", token);
			params.put("file", file);
			params.put("imgType", 2);

			handler = HttpUtil.post(this, ActionURL.UDLOAD_CONTRIBUTE_PIC, params, new UploadHandler(file));
		}
	}

	/**
	 * Remembers which file this response belongs to, so success can replace that file's path and
	 * pick the next one to send.
	 */
	private class UploadHandler extends HttpResponseHandler
	{

		private File	file;

		public UploadHandler(File file)
		{
			this.file = file;
		}

		@Override
		public void onSuccess(String response) throws Exception
		{
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.optInt("status");
			String data = jsonObject.optString("data");

			if(status == 1)
			{
				String url = new JSONObject(data).getString("url");
				for(File f : picDirs)
				{
					// Every occurrence of the file's absolute path in content becomes the returned
					// URL.
					if(file.equals(f))
					{
						content = content.replaceAll(file.getAbsolutePath(), url);
						break;
					}
					else
					{
						L.i("f.getAbsolutePath:" + f.getAbsolutePath() + "publishContent:" + content);
					}
				}
				// upload the next picture, or publish once the last one is done
				if(!file.equals(picDirs.get(picDirs.size() - 1)))
				{
					// Finds the current file's position and uploads the one after it. With three
					// files, the first response sends the second and the second sends the third;
					// the third, being last, leads to publish.
					for(int i = 0; i < picDirs.size(); i++)
					{
						if(file.equals(picDirs.get(i)))
						{
							upload(picDirs.get(i + 1));
							break;
						}
					}
				}
				else
				{
					// The title is read again from the editor, untrimmed, because submit's local
					// title is out of reach here.
					publish(titleTxt.getText().toString(), content);
				}
			}
			else
			{
				// Any status other than 1 shows data as a message and stops the chain, so no later
				// picture is sent and nothing is published.
				if(!TextUtils.isEmpty(data))
				{
					Toast.makeText(ContributeActivity.this, data, Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}

		@Override
		public void onFailure(Throwable error)
		{
			// The loading view is hidden, and a toast appears only if HttpUtil has not already
			// shown one for this error.
			loadingLayout.setVisibility(View.GONE);
			if(!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(ContributeActivity.this, "上传图片失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Puts `<br/>` before and after each tag, then checks that title and content are non-empty
	 * before showing the loading view and posting. id is null for a new contribution.
	 */
	private void publish(String title, String content)
	{
		Pattern p = Pattern.compile("<img src.*/>");
		Matcher matcher = p.matcher(content);
		while(matcher.find())
		{
			String picTxt = matcher.group();
			content = content.replace(picTxt, "<br/>" + picTxt + "<br/>");
		}

		if(TextUtils.isEmpty(title))
		{
			showToast("请输入标题");
			return;
		}
		if(TextUtils.isEmpty(content))
		{
			showToast("请输入内容");
			return;
		}

		loadingLayout.setVisibility(View.VISIBLE);

		User user = MyApplication.getInstance().getCurrentUser();
		if(user != null)
		{
			String token = user.getToken();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", token);
			params.put("id", id);
			params.put("title", title);
			params.put("content", content);

			handler = HttpUtil.post(this, ActionURL.CONTRIBUTE, params, new PublishHandler());
		}
	}

	/**
	 * On status 1 it clears both draft keys, returns RESULT_OK and closes; any other status shows
	 * the server's data text. The loading view is hidden in every outcome.
	 */
	private class PublishHandler extends HttpResponseHandler
	{

		@Override
		public void onSuccess(String response) throws Exception
		{
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.optInt("status");
			String errorMessage = jsonObject.optString("data");

			if(status == 1)
			{
				Toast.makeText(ContributeActivity.this, "投稿成功", Toast.LENGTH_SHORT).show();
				preferencesConfig.setString(titleKey, "");
				preferencesConfig.setString(contentKey, "");
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				if(!TextUtils.isEmpty(errorMessage))
				{
					Toast.makeText(ContributeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				}
			}

			loadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Throwable error)
		{
			loadingLayout.setVisibility(View.GONE);
			if(!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(ContributeActivity.this, "投稿失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes origPic to newFile as JPEG at quality 70, returning true, or shows a toast and
	 * returns false when anything throws.
	 */
	private boolean compressPic(File origPic, File newFile)
	{
		Bitmap bitmap = null;
		String origPath = "file:///" + origPic.getPath();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(origPic.getPath(), options);

		int maxWidth = 650;
		if(options.outWidth > maxWidth)
		{
			options.inJustDecodeBounds = false;
			// The ratio is rounded to the nearest integer: 2600 px gives 4.5, so 4, and 650 px;
			// 1000 px gives 2.04, so 2, and 500 px. The decoder rounds non-power-of-two values
			// down to a power of two.
			options.inSampleSize = (int) (options.outWidth * 1.0 / maxWidth + 0.5);

			bitmap = BitmapFactory.decodeFile(origPic.getPath(), options);
		}
		else
		{
			// Pictures 650 px wide or less are loaded at full size through ImageLoader, which
			// applies EXIF orientation.
			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

			bitmap = ImageLoader.getInstance().loadImageSync(origPath, displayImageOptions);
		}
		OutputStream os = null;
		try
		{
			os = new FileOutputStream(newFile);
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		try
		{
			// A null bitmap or a null stream makes this throw, which the catch below handles.
			bitmap.compress(CompressFormat.JPEG, 70, os);
			if(os != null)
			{
				try
				{
					os.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			bitmap.recycle();
			return true;
		}
		catch(Throwable t)
		{
			// the picture could not be read or written: the stream is closed and nothing is inserted
			if(os != null)
			{
				try
				{
					os.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			showToast("图片读取失败");
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("origUri", origUri);
		// Saving origUri and picDirs lets a camera result that arrives after recreation still find
		// its file and the pictures already added.
		outState.putSerializable("picDirs", (ArrayList<File>) picDirs);
	}

	@Override
	public void onBack(View v)
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		String title = titleTxt.getText().toString().trim();
		String content = contentEdt.getText().toString().trim();

		// With both fields empty, the draft is cleared and the screen closes without asking.
		if(TextUtils.isEmpty(title) & TextUtils.isEmpty(content))
		{
			preferencesConfig.setString(titleKey, null);
			preferencesConfig.setString(contentKey, null);
			finish();
			return;
		}

		// Otherwise the user chooses: the positive button saves the draft and the negative button
		// clears it; both then close the screen.
		new CustomDialog(context).setMsg("是否保存草稿？")
				.setPositiveButton("保存", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						saveDraft(null);
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						preferencesConfig.setString(titleKey, null);
						preferencesConfig.setString(contentKey, null);
						finish();
					}
				}).show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels the last upload or publish request started, if any.
		if(handler != null)
			handler.cancel(true);
	}
}
