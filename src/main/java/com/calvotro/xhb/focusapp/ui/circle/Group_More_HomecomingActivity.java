/*
 * Collects an application for a homecoming group: a name, phone and school are required, and an
 * academy and a photo are optional. The photo comes from the album or the camera through a dialog.
 * onActivityResult scales it into a JPEG under the app's image folder and uploads it, and
 * UploadHandler keeps the returned URL in pic for submit to send. handler holds the latest request
 * so that back can cancel it. origUri survives recreation through the saved instance state,
 * because the camera app may run while this activity is destroyed.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.calvotro.xhb.focusapp.util.CommonUtil;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;
import com.calvotro.xhb.focusapp.util.imageSelector.AvatorDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Group_More_HomecomingActivity extends BaseActivity {

    private ImageView group_more_homecoming_pic;
    private EditText group_more_homecoming_name;
    private EditText group_more_homecoming_phone;
    private EditText group_more_homecoming_school;
    private EditText group_more_homecoming_academy;
    private LinearLayout loadingLayout;
    /**
     * Holds whichever request upload or submit started last; onBackPressed cancels it while the
     * loading view is showing.
     */
    private HttpHandler<String> handler;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int RESULT_CAMERA = 2;
    private final int RESULT_CHOOSEPIC = 1;
    private AvatorDialog avatorDialog;
    private String directory;
    /**
     * File URI the camera writes its photo to; it is set just before the camera starts and read
     * back when the result arrives.
     */
    private Uri origUri;
    private File totalfile;
    private DisplayImageOptions options;

    /**
     * Server URL of the uploaded photo; it stays null until an upload succeeds, and submit only
     * sends it when it is non-null.
     */
    private String pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_more_homecoming);
        // Restores the pending camera target, because the activity can be recreated while the
        // camera app is in front.
        if (savedInstanceState != null) {
            origUri = savedInstanceState.getParcelable("origUri");
        }
        initView();
        initAvatorDialog();
        // The picker listeners only run after this returns, so directory is set before either of
        // them needs it.
        directory = getDir();
        options = CommonUtil.getImageBuilder().build();
    }

    private void initView() {
        group_more_homecoming_name = (EditText) findViewById(R.id.group_more_homecoming_name);
        group_more_homecoming_phone = (EditText) findViewById(R.id.group_more_homecoming_phone);
        group_more_homecoming_school = (EditText) findViewById(R.id.group_more_homecoming_school);
        group_more_homecoming_academy = (EditText) findViewById(R.id.group_more_homecoming_academy);
        group_more_homecoming_pic = (ImageView) findViewById(R.id.group_more_homecoming_pic);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
    }

    private void initAvatorDialog() {
        avatorDialog = new AvatorDialog(Group_More_HomecomingActivity.this);
        avatorDialog.setTitle("选择照片");
        avatorDialog.setNegativeButton("从手机相册中选择", new PickPhotoListener());
        avatorDialog.setPositiveButton("拍照", new TakePhotoListener());
    }

    private String getDir() {
        String directoryPath = "";
        // Uses the app-specific folder on external storage when storage is emulated, and otherwise
        // the internal files folder; both get an image/ subfolder.
        if (Environment.isExternalStorageEmulated()) {// 如果有外存则使用外存
            directoryPath = new File(getExternalFilesDir(null), "image/")
                    .getAbsolutePath();
        } else {// 没有外存使用内存
            directoryPath = new File(getFilesDir(), "image/").getAbsolutePath();
        }
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            // The result of mkdirs is not checked; a later write into the folder is where a
            // failure would show.
            directory.mkdirs();
        }
        return directoryPath;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The album branch checks only that data and its file path are non-null and ignores
        // resultCode. The camera branch needs RESULT_OK, because on cancel the output file at origUri
        // was never written.
        switch (requestCode) {
            // 如果是直接从相册获取
            case RESULT_CHOOSEPIC:
                if (data != null) {
                    // The name has second precision (14 digits from yyyyMMddHHmmss), so two picks
                    // within one second share a file and the second overwrites the first.
                    File tempFile = new File(directory, "temppic_"
                            + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                            .format(new Date()) + ".jpg");
                    // Turns the picked content URI into a file path through the MediaStore DATA
                    // column; a null path ends this case without uploading.
                    String tempFilePath = getRealPathFromURI(data.getData());
                    if (tempFilePath == null) {
                        break;
                    }
                    // Writes a scaled copy into the temp file, so the album original is left as it
                    // was.
                    compressPic(new File(tempFilePath), tempFile);
                    upload(tempFile);
                }
                break;
            // 相机返回
            case RESULT_CAMERA:
                if (resultCode == RESULT_OK) {
                    File file = new File(origUri.getPath());
                    // Source and target are the same file; this works because compressPic decodes
                    // the whole bitmap before it opens the output stream, which truncates the
                    // file.
                    compressPic(file, file);
                    upload(file);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void upload(File file) {
        totalfile = file;
        // The loading view is shown before the user check; UploadHandler hides it again.
        loadingLayout.setVisibility(View.VISIBLE);
        User user = MyApplication.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // Clears any earlier URL, so a failed re-upload cannot leave an old photo attached to the
        // next submit.
        pic = null;
        String token = user.getToken();

        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("file", file);
        params.put("imgType", 2);
        String url = ActionURL.UDLOAD_CONTRIBUTE_PIC;
        // The file is passed on so that, on success, the preview can show the local compressed
        // image.
        handler = HttpUtil.post(this, url, params, new UploadHandler(file));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("origUri", origUri);
    }

    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        // Yields null when the query returns no rows; getColumnIndexOrThrow throws
        // IllegalArgumentException if the DATA column is absent.
        String realPath = cursor.moveToFirst()
                ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                : null;
        cursor.close();
        return realPath;
    }

    public void showChooseDialog(View view) {
        // The dialog only opens while external storage is mounted; otherwise a toast is shown and
        // nothing else happens.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            avatorDialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "内存卡不可用，请检测", Toast.LENGTH_SHORT).show();
        }
    }

    public void submit(View view){
        // Checks the name, then the phone, then the school; the first one that is blank after
        // trimming gets its own toast and nothing is sent. The values sent are the untrimmed text.
        if (group_more_homecoming_name.getText() != null && !group_more_homecoming_name.getText().toString().trim().isEmpty()) {
            if (group_more_homecoming_phone.getText() != null && !group_more_homecoming_phone.getText().toString().trim().isEmpty()) {
                if (group_more_homecoming_school.getText() != null && !group_more_homecoming_school.getText().toString().trim().isEmpty()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    User user = MyApplication.getInstance().getCurrentUser();
                    if (user == null) {
                        return;
                    }
                    String token = user.getToken();

                    Map<String, Object> params = new HashMap<>();
                    params.put("token", token);
                    params.put("realname", group_more_homecoming_name.getText().toString());
                    params.put("mobil",group_more_homecoming_phone.getText().toString());
                    params.put("school", group_more_homecoming_school.getText().toString());
                    // The academy is optional and is left out of the request when it is blank
                    // after trimming.
                    if (group_more_homecoming_academy.getText() != null && !group_more_homecoming_academy.getText().toString().trim().isEmpty()){
                        params.put("school2",group_more_homecoming_academy.getText().toString());
                    }
                    if (pic != null) {
                        params.put("pic", pic);
                    }

                    String url = ActionURL.GROUP_SCHOOLAPPLY;
                    handler = HttpUtil.post(this, url, params, new PublishHandler());
                } else {
                    Toast.makeText(this,"请输学校",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this,"请输入名字",Toast.LENGTH_SHORT).show();
        }
    }

    private class PublishHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String response) throws Exception {

            JSONObject json = new JSONObject(response);

            // Only status 1 counts as success; any other value, including a missing field (optInt
            // gives 0), shows data as the message when it is non-empty.
            int status = json.optInt("status");
            String data = json.optString("data");
            if (status != 1) {//status为0表示有错误发生
                if (!TextUtils.isEmpty(data)) {
                    Toast.makeText(Group_More_HomecomingActivity.this, data, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Group_More_HomecomingActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                // On success the screen closes; the line after this still hides the loading view.
                finish();
            }

            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Throwable t) {
            loadingLayout.setVisibility(View.GONE);
            // Skips this toast when HttpUtil has already shown an error toast for the same
            // failure.
            if (!HttpUtil.hasShowErrorToast(t)) {
                Toast.makeText(Group_More_HomecomingActivity.this,"创建失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class UploadHandler extends HttpResponseHandler {

        private File file;

        public UploadHandler(File file) {
            this.file = file;
        }

        @Override
        public void onSuccess(String response) throws Exception {
            JSONObject json = new JSONObject(response);

            int status = json.optInt("status");
            String data = json.optString("data");
            if (status != 1) {//status为0表示有错误发生
                if (!TextUtils.isEmpty(data)) {
                    Toast.makeText(Group_More_HomecomingActivity.this, data, Toast.LENGTH_SHORT).show();
                }
            } else {//1为正确
                // On success, data is itself a JSON string holding the url; getString throws when
                // that key is absent.
                String url = new JSONObject(data).getString("url");
                // The preview loads the local compressed file rather than the remote URL.
                ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(),group_more_homecoming_pic,options);
                pic = url;
            }
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Throwable t) {
            loadingLayout.setVisibility(View.GONE);
            if (!HttpUtil.hasShowErrorToast(t)) {
                Toast.makeText(Group_More_HomecomingActivity.this, "上传图片失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void compressPic(File sourceFile, File file) {
        Bitmap bitmap = null;
        // Images wider than this are decoded at reduced size; narrower ones are loaded at full
        // size.
        final int destWidth = 650;// 目标尺寸
        BitmapFactory.Options opts = null;
        // 计算图片缩放比例
        opts = new BitmapFactory.Options();
        // The first decode only reads the bounds, to get outWidth without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceFile.getPath(), opts);
        int width = opts.outWidth;
        if (width > destWidth) {
            opts.inJustDecodeBounds = false;
            double ratio = width * 1.0 / destWidth;
            // Rounds the width ratio: 2000 px gives 3.08, so 3; 700 px gives 1.08, so 1. The
            // decoder uses a power of two, rounding any other value down, so 3 acts as 2.
            opts.inSampleSize = (int) (ratio + 0.5);
            bitmap = BitmapFactory.decodeFile(sourceFile.getPath(), opts);
        } else {
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .build();
            // Narrower images go through ImageLoader, with EXIF orientation applied and results
            // cached in memory and on disk.
            bitmap = ImageLoader.getInstance().loadImageSync("file:///" + sourceFile.getPath(), displayImageOptions);
        }

        FileOutputStream bos = null;
        try {
            // Opening the stream creates or truncates the target, after the bitmap is already in
            // memory.
            bos = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        try {

            // JPEG at quality 70 is written to the target file, which then replaces the original
            // as what gets uploaded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Frees the bitmap's pixel memory once it has been written.
            bitmap.recycle();
        } catch (Throwable t) {
            // compression failures are swallowed; only the stream is closed
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // While a request is in progress, back hides the loading view and cancels the request
        // instead of leaving the screen.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
            if (handler != null) {
                handler.cancel(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    class PickPhotoListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            avatorDialog.dismiss();

            // ACTION_PICK on the external images collection returns a content URI, which
            // getRealPathFromURI resolves to a path.
            Intent pressAlbumIntent = new Intent(Intent.ACTION_PICK, null);
            pressAlbumIntent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pressAlbumIntent, RESULT_CHOOSEPIC);
        }
    }

    class TakePhotoListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uses the same timestamped naming as the album branch, inside the app's image folder.
            avatorDialog.dismiss();
            // 调用系统相机
            origUri = Uri
                    .fromFile(new File(
                            directory,
                            "temppic_"
                                    + new SimpleDateFormat("yyyyMMddHHmmss",
                                    Locale.CHINA).format(new Date())
                                    + ".jpg"));
            // Because EXTRA_OUTPUT is given, the camera writes the full image to origUri, and the
            // camera branch reads the file from there rather than from the result intent.
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定拍照后照片的存放位置
            camera.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
            // 开启拍照
            startActivityForResult(camera, RESULT_CAMERA);
        }
    }

}
