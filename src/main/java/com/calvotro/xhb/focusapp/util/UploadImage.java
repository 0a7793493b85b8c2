/*
 * Lets the user pick a gallery photo or take a camera shot, shrinks it to a JPEG and posts it to
 * the server, then passes the returned image URL to a Callback. showChooseDialog opens a dialog
 * whose two buttons start the picker or the camera activity, using the Activity given as context.
 * That Activity must forward its onActivityResult calls here. Both result branches run compressPic
 * and then upload, and UploadHandler reads the server reply. The camera's target file URI is
 * written to the origUri field and to a shared preferences entry, and the result branch reads it
 * back from the preferences entry.
 */
package com.calvotro.xhb.focusapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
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

import org.json.JSONObject;

public class UploadImage {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on these same
     * values, so they must not clash with other request codes the host Activity uses.
     */
    private final int RESULT_CAMERA = 2;
    private final int RESULT_CHOOSEPIC = 1;

    private AvatorDialog avatorDialog;
    private String directory;
    private Context context;
    private Uri origUri;
    private Callback callback;

    public UploadImage(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.directory = getDir();
        initAvatorDialog();
    }

    /**
     * Uses the app's external files directory when external storage is emulated, else the internal
     * files directory, and creates its image subfolder if absent; both gallery copies and camera
     * shots are written there.
     */
    private String getDir() {
        String dir;
        if (Environment.isExternalStorageEmulated()) {
            dir = new File(context.getExternalFilesDir(null), "image/").getAbsolutePath();
        } else {
            dir = new File(context.getFilesDir(), "image/").getAbsolutePath();
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    private void initAvatorDialog() {
        avatorDialog = new AvatorDialog(context);
        avatorDialog.setTitle("选择照片");
        avatorDialog.setNegativeButton("从手机相册中选择", new GalleryClickListener());
        avatorDialog.setPositiveButton("拍照", new CameraClickListener());
    }

    /**
     * When external storage is not mounted, only a toast is shown and neither picker nor camera
     * can be started.
     */
    public void showChooseDialog() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            avatorDialog.show();
        } else {
            Toast.makeText(context, "内存卡不可用，请检测", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A gallery result with a null intent, or a camera result other than RESULT_OK, does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //选择照片
            case RESULT_CHOOSEPIC:
                if (data != null) {
                    Uri uri = data.getData();
                    String path = getRealPathFromURI(uri);
                    // 相册没有给出文件路径时无法读取这张图片
                    if (path == null) {
                        Toast.makeText(context, "上传图片失败", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The gallery original is left untouched; a copy named temppic_ plus a
                    // timestamp to the second is written in directory and uploaded, so two picks
                    // in the same second map to the same file name.
                    File pic = new File(directory, "temppic_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg");
                    compressPic(new File(path), pic);
                    upload(pic);
                }
                break;

            case RESULT_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // 拍照期间本页可能被回收重建，照片路径从拍照前存下的地方取
                    String saved = context.getSharedPreferences("UploadImage", Context.MODE_PRIVATE).getString("origUri", "");
                    File file = new File(Uri.parse(saved).getPath());
                    // Source and destination are the same file here; this works because
                    // compressPic decodes the whole bitmap before opening the output stream, which
                    // truncates the file.
                    compressPic(file, file);

                    upload(file);
                }
                break;
        }
    }

    /**
     * Queries the content resolver for the DATA column of the URI; returns null when there is no
     * cursor, no such column or no row, and the gallery branch treats that null as a failed
     * upload.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0 && cursor.moveToFirst()) {
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Writes source to dest as a JPEG at quality 70, downsampling images wider than 650 pixels.
     * Any throwable from compressing is swallowed after the stream is closed, so callers get no
     * signal and go on to upload dest.
     */
    private void compressPic(File source, File dest) {

        Bitmap bitmap;

        int optimalWidth = 650;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode reads only the size into options and returns no
        // pixels.
        BitmapFactory.decodeFile(source.getPath(), options);
        int width = options.outWidth;

        if (width > optimalWidth) {
            options.inJustDecodeBounds = false;
            // Rounds the width ratio to the nearest whole number: for width 2000, 2000/650 + 0.5 =
            // 3.58, giving inSampleSize 3.
            options.inSampleSize = (int) (width * 1.0 / optimalWidth + 0.5);
            bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        } else {
            // Images 650 pixels wide or narrower are loaded through ImageLoader instead, with EXIF
            // orientation applied and caching enabled.
            bitmap = ImageLoader.getInstance().loadImageSync(
                    "file:///" + source.getPath(),
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Frees the pixel memory right away; the bitmap must not be used after this.
            bitmap.recycle();

        } catch (Throwable t) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the system image picker for external media; its result comes back under
     * RESULT_CHOOSEPIC.
     */
    class GalleryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            avatorDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            ((Activity) context).startActivityForResult(intent, RESULT_CHOOSEPIC);


        }
    }

    class CameraClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            avatorDialog.dismiss();
            // Each shot gets a fresh timestamped file, and its URI is committed synchronously to
            // preferences before the camera starts, so the result branch can find it even if this
            // instance was recreated.
            origUri = Uri.fromFile(new File(directory, "temppic_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg"));
            context.getSharedPreferences("UploadImage", Context.MODE_PRIVATE).edit().putString("origUri", origUri.toString()).commit();
            //拍出来的相片暂时保存的路径
            Intent takePictureFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file, so onActivityResult never reads the
            // returned intent for the camera case.
            takePictureFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
            ((Activity) context).startActivityForResult(takePictureFromCapture, RESULT_CAMERA);
        }
    }

    /**
     * Does nothing when no user is logged in. HttpUtil sends the File entry as a body part and
     * token and imgType as string body fields.
     */
    private void upload(File pic) {
        User user = MyApplication.getInstance().getCurrentUser();
        if (user != null) {
            String token = user.getToken();
            String url = ActionURL.UDLOAD_CONTRIBUTE_PIC;
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", token);
            params.put("file", pic);
            params.put("imgType", 2);
            HttpUtil.post(context, url, params, new UploadHandler(pic));
        }
    }

    /**
     * Any exception thrown from onSuccess, such as malformed JSON or a missing url, is caught in
     * HttpUtil and routed to onFailure here.
     */
    private class UploadHandler extends HttpResponseHandler {

        private File file;

        public UploadHandler(File file) {
            this.file = file;
        }

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject root = new JSONObject(content);
            int status = root.optInt("status");
            String data = root.optString("data");
            // Any other status shows data as a toast when it is non-empty, and the callback is not
            // called.
            if (status == 1) {
                // only a successful response carries the uploaded image object
                String url = new JSONObject(data).getString("url");
                if (callback != null) {
                    callback.onSuccess(url);
                }
            } else if (!TextUtils.isEmpty(data)) {
                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // HttpUtil has already shown a toast for unknown-host and timeout errors, so the
            // generic message appears only for other failures.
            if (!HttpUtil.hasShowErrorToast(t)) {
                Toast.makeText(context, "上传图片失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called only on a status of 1, with the url field of the response's data object; nothing is
     * called on failure.
     */
    public static interface Callback {
        void onSuccess(String url);
    }

}
