/*
 * Lets the user write a titled post for a group, with images embedded in the text as <img
 * src="..."/> tags that are shown as scaled ImageSpans over the tag text. Title and content are
 * kept as a draft in preferences under keys that include the user's token. On reopening, draft
 * tags that point at http addresses are first fetched to local files, then rendered. Gallery or
 * camera images are compressed to JPEG files, recorded in picDirs and appended as tags. Submitting
 * uploads the referenced files one at a time, swapping each local path in content for the returned
 * url, and after the last one posts title and content to the group.
 */
package com.calvotro.xhb.focusapp.ui.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.ui.BaseActivity;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The layout calls saveDraft, showChooseDialog and submit through View arguments. The field
 * content is shared state: it holds the loaded draft, is rewritten by the image-fetch callbacks,
 * and is later reset and rewritten by submit and the upload chain.
 */
public class Group_ContributeActivity extends BaseActivity {
    public static final String ID = "id";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int RESULT_CAMERA = 2;//拍照
    private final int RESULT_CHOOSEPIC = 1; //选本地图片
    private EditText contentEdt;
    private EditText titleTxt;
    private String content;
    private PreferencesConfig preferencesConfig;
    private String contentKey;
    private AvatorDialog avatorDialog;
    /**
     * Camera output location; it is kept in a field and in the saved state because the camera
     * result intent is not used to find the photo.
     */
    private Uri origUri;
    private String directory;
    /**
     * Display width of an embedded image, set to one third of the editor's width once it has been
     * laid out.
     */
    private int imgWidth;
    private LinearLayout loadingLayout;
    private HttpHandler<String> handler;
    private String groupId;
    private String titleKey;
    private String title;
    /**
     * Local image files whose paths appear in tags; it is saved across recreation and pruned
     * against the text in submit before uploading.
     */
    private List<File> picDirs = new ArrayList<File>();
    /**
     * Counts finished http image fetches in loadImage so the draft is rendered once, after the
     * last one.
     */
    private int finishedImageCount;
    /**
     * Http image addresses found in the draft, later cleared in submit.
     */
    private List<String> picURLs = new ArrayList<String>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute);
        // Group the post belongs to; it is sent as group_id when publishing.
        groupId = getIntent().getStringExtra(ID);
        // Restoring origUri and picDirs lets a camera or gallery result still be handled after the
        // activity was recreated while the other app was in front.
        if (savedInstanceState != null) {
            origUri = savedInstanceState.getParcelable("origUri");
            picDirs = (ArrayList<File>) savedInstanceState.getSerializable("picDirs");
        }
        initView();
        initAvatorDialog();
        // The image folder must exist before the camera dialog builds a file path inside it.
        directory = getDir();
        preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
        String token = MyApplication.getInstance().getCurrentUser().getToken();
        // Draft keys end with the token, so each signed-in user has a separate draft.
        titleKey = "group_draft_" + "title" + token;
        contentKey = "group_draft_" + "content" + token;
        title = preferencesConfig.getString(titleKey);
        content = preferencesConfig.getString(contentKey);
        initData();
    }

    private void initData() {
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        // Posting to the view delays the work until after layout; before that getWidth returns 0,
        // which would make imgWidth 0. For example, a 900 px wide editor gives imgWidth 300.
        contentEdt.post(new Runnable() {

            @Override
            public void run() {
                imgWidth = contentEdt.getWidth() / 3;
                if (!TextUtils.isEmpty(content)) {
                    // Drafts that still refer to http images are rendered only after loadImage has
                    // swapped those addresses for local file paths.
                    if (content.contains("<img src=\"http:")) {
                        loadImage();
                    } else {
                        contentEdt.setText(dealPic(content));

                    }
                }
            }
        });
    }

    protected void loadImage() {
        // Greedy and without newline matching, this pattern matches from the first "<img src" on a
        // line to the last "/>" on that line. Tags written by url2Pic sit on their own lines, so
        // one match is one tag.
        String regexStr = "<img src.*/>";
        Pattern pattern = Pattern.compile(regexStr);
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            String imgStr = matcher.group();
            // Only http tags are fetched; local-path tags are left for dealPic to resolve.
            if (imgStr.contains("http:")) {
                picURLs.add(getURLOrPath(imgStr));
            }
        }
        for (int i = 0; i < picURLs.size(); i++) {
            final String url = picURLs.get(i);
            // Each address is fetched through the xUtils image loader, and the resulting file's
            // path replaces the address in content, so dealPic can later open the tag as a local
            // file.
            x.image().loadFile(url, new ImageOptions.Builder().build(), new Callback.CacheCallback<File>() {
                @Override
                public boolean onCache(File result) {

                    content = content.replace(url, result.getAbsolutePath());

                    return false;
                }

                @Override
                public void onSuccess(File result) {

                    content = content.replace(url, result.getAbsolutePath());

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }


                @Override
                public void onFinished() {
                    finishedImageCount++;
                    L.i("onFinished");
                    // Equality with the number of addresses means the last request has ended, so
                    // the text is rendered once with whatever replacements were made.
                    if (finishedImageCount == picURLs.size()) {
                        contentEdt.setText(dealPic(content));
                    }
                }
            });

        }

    }

    /**
     * For "<img src=\"/a/b.jpg\"/>", start is 10 (the length of the fixed prefix), end is the
     * index of the closing quote, and "/a/b.jpg" is returned. When the prefix runs into the
     * closing quote, the result is "".
     */
    private String getURLOrPath(String imgStr) {
        int start = "<img src=\"".length();
        int end = imgStr.indexOf("\"/>");
        if (start != -1 && start < end) {
            return imgStr.substring(start, end);
        } else {
            return "";
        }
    }

    /**
     * 把内容中的图片标签显示为缩放后的图片
     */
    private SpannableStringBuilder dealPic(String src) {

        SpannableStringBuilder sb = new SpannableStringBuilder(src);
        String regexStr = "<img src.*/>";
        Pattern pattern = Pattern.compile(regexStr);
        Matcher matcher = pattern.matcher(src);

        while (matcher.find()) {
            String imgStr = matcher.group();
            File f = new File(getURLOrPath(imgStr));
            if (!f.exists()) {
                continue;
            } else {
                picDirs.add(f);
            }

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            // A bounds-only decode reads the size without loading pixels. With imgWidth 300 and an
            // 1200x900 image, destHeight is 300*900/1200 = 225, keeping the aspect ratio.
            BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
            int destHeight = imgWidth * opt.outHeight / opt.outWidth;

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
                    "file:///" + f.getPath(), options);
            // If any image fails to load, the activity is closed and no further tags are handled.
            if (bitmap == null) {
                finish();
                break;
            }
            /**
             * 处理图片大小
             */

            Bitmap dealPic = Bitmap.createScaledBitmap(bitmap, imgWidth,
                    destHeight, false);
            // The full-size bitmap is released once the scaled copy exists; only the copy is kept
            // by the span.
            bitmap.recycle();

            ImageSpan imgSpan = new ImageSpan(this, dealPic, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imgSpan, matcher.start(),
                    matcher.start() + imgStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return sb;

    }

    /**
     * Images go to an "image" folder in app-specific external storage when that storage is
     * emulated, otherwise in internal storage, and the folder is created if absent.
     */
    private String getDir() {
        String folder;
        if (Environment.isExternalStorageEmulated()) {
            folder = new File(getExternalFilesDir(null), "image/").getAbsolutePath();
        } else {
            folder = new File(getFilesDir(), "image/").getAbsolutePath();
        }
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

    private void initView() {
        loadingLayout = (LinearLayout) findViewById(R.id.contribute_loading);
        contentEdt = (EditText) findViewById(R.id.contribute_etx_content);
        titleTxt = (EditText) findViewById(R.id.contribute_etx_title);
    }

    /**
     * The negative button opens the gallery and the positive button starts the camera. Each
     * dismisses the dialog first and reports back through onActivityResult with its own request
     * code.
     */
    private void initAvatorDialog() {
        avatorDialog = new AvatorDialog(this);
        avatorDialog.setTitle("选择照片");
        avatorDialog.setNegativeButton("从手机相册中选择",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        avatorDialog.dismiss();
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                        pickIntent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(pickIntent, RESULT_CHOOSEPIC);
                    }
                });
        avatorDialog.setPositiveButton("拍照",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        avatorDialog.dismiss();
                        // A timestamp to the second names the photo file. The camera is told to
                        // write there through EXTRA_OUTPUT, and onActivityResult reads it back
                        // through origUri.
                        origUri = Uri.fromFile(new File(directory, "temppic_"
                                + new SimpleDateFormat("yyyyMMddHHmmss",
                                Locale.CHINA).format(new Date()) + ".jpg"));

                        Intent intentCamera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
                        startActivityForResult(intentCamera, RESULT_CAMERA);
                    }
                });

    }

    /**
     * Stores the raw editor text, tags with local paths included, so reopening can rebuild the
     * images through dealPic.
     */
    public void saveDraft(View v) {
        String title = titleTxt.getText().toString();
        String content = contentEdt.getText().toString();
        preferencesConfig.setString(titleKey, title);
        preferencesConfig.setString(contentKey, content);
        showToast("保存草稿成功");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_CHOOSEPIC: // 选取手机内照片
                if (data != null) {
                    // Gallery images are copied, compressed, into a new timestamped file in the
                    // app's folder; the picked original is left unchanged.
                    File f = new File(directory, "temppic_"
                            + new SimpleDateFormat("yyyyMMddHHmmss",
                            Locale.CHINA).format(new Date()) + ".jpg");

                    Uri u = data.getData();
                    String path = "";
                    // Content URIs are resolved to a file path through the media DATA column, and
                    // other URIs use their path directly. An empty path ends handling without
                    // adding an image.
                    if ("content".equals(u.getScheme())) {
                        path = getRealPathFromURI(u);
                    } else {
                        path = u.getPath();
                    }
                    if (TextUtils.isEmpty(path)) {
                        break;
                    }
                    compressPic(new File(path), f);
                    picDirs.add(f);
                    contentEdt.append(url2Pic(f));
                }
                break;

            case RESULT_CAMERA: // 拍照
                if (resultCode == RESULT_OK) {
                    // The photo is recompressed over itself, source and destination being the same
                    // file.
                    File f = new File(origUri.getPath());
                    compressPic(f, f);
                    picDirs.add(f);
                    contentEdt.append(url2Pic(f));
                }
                break;

            default:
                break;
        }
        // Reached for every request code, including after the early break for an empty gallery
        // path.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("origUri", origUri);
        // The cast holds because picDirs starts as an ArrayList and is restored from the same
        // saved type.
        outState.putSerializable("picDirs", (ArrayList<File>) picDirs);
    }

    /**
     * Returns "" when the query gives no cursor or no rows; the caller treats that as no image.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String res = "";
        Cursor cursor = getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.ImageColumns.DATA},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                res = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return res;
    }

    /**
     * 由url转图片
     */
    private CharSequence url2Pic(File temp) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(temp.getPath(), opt);

        // Height is worked out from the file's bounds before decoding, as in dealPic. With
        // imgWidth 300 and a 650x1000 file, destHeight is 461.
        int destHeight = imgWidth * opt.outHeight / opt.outWidth;
        // The tag is wrapped in newlines so it sits on its own line, which keeps later greedy
        // regex matches to one tag each.
        SpannableStringBuilder sb = new SpannableStringBuilder(
                "\n<img src=\"" + temp.getPath() + "\"/>\n");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
                "file:///" + temp.getPath(), options);
        if (bitmap == null) {
            // On a failed load nothing is appended, though the caller has already put the file in
            // picDirs; submit drops it again because its path is not in the text.
            return "";
        }

        /**
         * 处理图片大小
         */
        Bitmap dealPic = Bitmap.createScaledBitmap(bitmap, imgWidth,
                destHeight, false);
        bitmap.recycle();
        ImageSpan imgSpan = new ImageSpan(this, dealPic, ImageSpan.ALIGN_BOTTOM);
        // The span runs from 1 to length-1, covering the tag but not the surrounding newlines.
        sb.setSpan(imgSpan, 1, sb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;

    }

    /**
     * 显示对话框
     */
    public void showChooseDialog(View v) {
        // The chooser opens only while external storage is mounted; otherwise a toast is shown.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            avatorDialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "内存卡不可用，请检测",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提交动作，包括：图片上传、文字提交
     */
    public void submit(View v) {
        String title = titleTxt.getText().toString().trim();
        // The trimmed editor text becomes the shared content, which the upload chain rewrites
        // before publishing.
        content = contentEdt.getText().toString().trim();


        if (picDirs.size() != 0) {
            for (int i = 0; i < picDirs.size(); i++) {
                File f = picDirs.get(i);
                // Files whose path no longer appears in the text, such as images the user deleted,
                // are dropped. Decrementing i keeps the index on the element that shifted into the
                // freed slot.
                if (!content.contains(f.getAbsolutePath())) {
                    picDirs.remove(f);
                    i--;
                    continue;
                }
            }
            L.i("picDirs.size:" + picDirs.size());
            picURLs.clear();
            for (int i = 0; i < picDirs.size(); i++) {
                File f = picDirs.get(i);
                // Files without a .jpg suffix are copied to path + ".jpg", and the list entry and
                // every occurrence in content move to the new path.
                if (!f.getAbsolutePath().endsWith(".jpg")) {
                    File newfile = new File(f.getAbsolutePath() + ".jpg");
                    renameFile(f, newfile);
                    picDirs.set(i, newfile);
                    content = content.replace(f.getAbsolutePath(),
                            newfile.getAbsolutePath());
                }
            }
            for (File f : picDirs) {
                L.d("path:" + f.getAbsolutePath());
            }
            // Only the first file is uploaded here; UploadHandler starts each next one and
            // publishes after the last.
            if (picDirs.size() != 0)
                upload(picDirs.get(0));
        } else {
            // With no images recorded, the text is published directly.
            publish(title, content);
        }
    }

    /**
     * 复制文件内容到目标文件
     *
     * @param src    源文件
     * @param target 目标文件
     */
    public void renameFile(File src, File target) {

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns without a request when no user is signed in. The request handle replaces the field,
     * so onDestroy cancels only the most recent request.
     */
    private void upload(File file) {

        L.d("upload file.exists:" + file.exists());
        User user = MyApplication.getInstance().getCurrentUser();
        if (user == null)
            return;
        String token = user.getToken();
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("file", file);
        maps.put("imgType", 2);
        handler = HttpUtil.post(this, ActionURL.UDLOAD_CONTRIBUTE_PIC, maps, new UploadHandler(file));

    }


    /**
     * Each handler remembers the file it uploaded, so the reply can be matched to that file's
     * position in picDirs.
     */
    private class UploadHandler extends HttpResponseHandler {
        private File file;

        public UploadHandler(File file) {

            this.file = file;
        }

        @Override
        public void onSuccess(String t) throws Exception {
            JSONObject jb = new JSONObject(t);
            int status = jb.optInt("status");
            String data = jb.optString("data");
            if (status == 1) {
                // On status 1, the uploaded url is read from the nested JSON in data.
                String url = new JSONObject(data).getString("url");
                for (File f : picDirs) {
                    if (file.equals(f)) {
                        // replaceAll takes the path as a regular expression, so characters like
                        // '.' in it match any character.
                        content = content.replaceAll(file.getAbsolutePath(),
                                url);
                        // Unless this file is the last in picDirs, the next file is uploaded,
                        // forming a sequential chain. The last file's reply publishes the post
                        // with the current title.
                        if (!file.equals(picDirs.get(picDirs.size() - 1))) {
                            // 还有图片未上传，继续上传下一张
                            for (int i = 0; i < picDirs.size(); i++) {
                                if (!file.equals(picDirs.get(i))) {
                                    continue;
                                } else {
                                    File nextFile = picDirs.get(i + 1);
                                    upload(nextFile);
                                    break;
                                }
                            }

                        } else {
                            publish(titleTxt.getText().toString(), content);
                        }
                        return;
                    } else {
                        L.i("f.getAbsolutePath:"
                                + f.getAbsolutePath()
                                + "publishContent:" + content);
                        continue;
                    }
                }
                // Reached only when no entry of picDirs equals the uploaded file.
                if (file.equals(picDirs.get(picDirs.size() - 1))) {
                    for (int i = 0; i < picDirs.size(); i++) {
                        if (file.equals(picDirs.get(i))) {
                            continue;
                        } else {
                            File f = picDirs.get(i + 1);
                            upload(f);
                            break;
                        }
                    }

                } else {
                    publish(titleTxt.getText().toString(), content);
                }
            } else {
                // A non-success status shows the server's data text, if any, as a toast.
                if (!TextUtils.isEmpty(data)) {
                    Toast.makeText(Group_ContributeActivity.this, data,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public void onFailure(Throwable e) {
            // Hides the loading view, and shows a toast only when HttpUtil has not already shown
            // one for this error.
            loadingLayout.setVisibility(View.GONE);
            if (!HttpUtil.hasShowErrorToast(e)) {
                Toast.makeText(Group_ContributeActivity.this, "上传图片失败",
                        Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * 发表贴子
     */
    private void publish(String title, String content) {

        String regexStr = "<img src.*/>";
        Pattern pattern = Pattern.compile(regexStr);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String imgStr = matcher.group();
            content = content.replace(imgStr, "<br/>" + imgStr + "<br/>");
        }
        // Validation runs after the tag padding; an empty title or empty content stops with a
        // toast before any request.
        if (TextUtils.isEmpty(title)) {
            showToast("请输入标题");
            return;
        } else if (TextUtils.isEmpty(content)) {
            showToast("请输入内容");
            return;
        }
        // The loading view is shown before the user check, so a missing user returns with it still
        // visible.
        loadingLayout.setVisibility(View.VISIBLE);
        User user = MyApplication.getInstance().getCurrentUser();
        if (user == null)
            return;
        String token = user.getToken();
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("group_id", groupId);
        maps.put("title", title);
        maps.put("content", content);

        handler = HttpUtil.post(this, ActionURL.POST_ADD, maps, new PublishHandler());

    }

    private class PublishHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String t) throws Exception {
            JSONObject object = new JSONObject(t);
            int status = object.optInt("status");
            String data = object.optString("data");
            // On success, both draft keys are cleared with "" and the activity closes. Otherwise
            // the server message is shown and the loading view hidden.
            if (status == 1) {
                preferencesConfig.setString(titleKey, "");
                preferencesConfig.setString(contentKey, "");
                finish();
            } else {
                if (!TextUtils.isEmpty(data)) {
                    showToast(data);
                }
            }
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Throwable e) {
            loadingLayout.setVisibility(View.GONE);
            if (!HttpUtil.hasShowErrorToast(e)) {
                showToast("投稿失败");
            }
        }
    }

    // 压缩图片
    private void compressPic(File src, File destFile) {
        Bitmap resultBitmap = null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), opt);

        // Images wider than 650 px are decoded with a sample size rounded to the nearest integer.
        // A 2600 px width gives scale 4.0 and size 4, about 650 px; 1000 px gives 1.54 + 0.5, so
        // size 2 and about 500 px.
        if (opt.outWidth > 650) {
            opt.inJustDecodeBounds = false;
            double scale = 1.0d * opt.outWidth / 650;
            opt.inSampleSize = (int) (scale + 0.5d);
            resultBitmap = BitmapFactory.decodeFile(src.getPath(), opt);
        } else {
            // Narrower images load at full size through ImageLoader, which applies EXIF
            // orientation.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
            resultBitmap = ImageLoader.getInstance().loadImageSync(
                    "file:///" + src.getPath(), options);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Writes JPEG at quality 70. If the bitmap or stream is null, the resulting exception
            // is caught below, the stream is closed, and nothing is reported to the caller.
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            resultBitmap.recycle();
        } catch (Throwable e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        String title = titleTxt.getText().toString().trim();
        String content = contentEdt.getText().toString().trim();
        // The non-short-circuit & checks both fields. Only when both are empty is the draft
        // cleared and the activity closed without asking.
        if (TextUtils.isEmpty(title) & TextUtils.isEmpty(content)) {
            preferencesConfig.setString(titleKey, null);
            preferencesConfig.setString(contentKey, null);
            finish();
            return;
        }

        // Otherwise the user chooses between saving the current text as the draft and discarding
        // it; either choice closes the activity.
        new CustomDialog(context)
                .setMsg("是否保存草稿？")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDraft(null);
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferencesConfig.setString(titleKey, null);
                preferencesConfig.setString(contentKey, null);
                finish();

            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the most recent upload or publish request, the only one kept in handler.
        if (handler != null) {
            handler.cancel(true);
        }
    }
}
