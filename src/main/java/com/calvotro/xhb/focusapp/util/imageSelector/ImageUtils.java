/*
 * Loads, downscales, rotates and saves bitmaps for the image picker, and turns picker results into
 * file paths. Loading goes through getBitmapByPath, which picks a sample size from the file
 * length. createImageThumbnail chains that call with scaleImageSize, zoomBitmap and saveImageToSD
 * to write a JPEG whose longer edge stays within a given limit. Images are JPEG-compressed fully
 * into memory and then written in one call. Failures to read or decode are printed and return null
 * rather than being thrown.
 */
package com.calvotro.xhb.focusapp.util.imageSelector;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public final static int REQUEST_CODE_GETIMAGE_BYSDCARD = 4;
   public final static int REQUEST_CODE_GETIMAGE_BYCAMERA = 5;
    public final static int REQUEST_CODE_GETIMAGE_BYCROP = 6;
    public static final String SDCARD = "/sdcard";
    public static final String SDCARD_MNT = "/mnt/sdcard";

    public static void saveImage(Context context, String filename, Bitmap bitmap)
            throws IOException {
        saveImage(context, filename, bitmap, 100);
    }

    /**
     * 保存图片
     */
    public static void saveImage(Context context, String filename, Bitmap bitmap,
            int quality) throws IOException {
        // Does nothing when any argument is null; otherwise the file is created or overwritten in
        // the app's private files directory.
        if (bitmap != null && filename!=null && context!=null) {
            FileOutputStream fos = context.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] bitmapByte = baos.toByteArray();
            fos.write(bitmapByte);
            fos.close();
        }
    }

    /**
     * 保存图片到指定路径
     */
    public static void saveImageToSD(String filePath, Bitmap bitmap, int quality)
            throws IOException {
        // A null bitmap writes nothing; an existing file at filePath is overwritten, and an
        // unwritable path throws FileNotFoundException to the caller.
        if (bitmap != null) {
            //这个是文件输出流，filePath这个路径在存储卡上
            FileOutputStream fos = new FileOutputStream(filePath);
            //这个是byte数组输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //把bitmap压缩到baos中，quality表示质量
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] bitmapByte = baos.toByteArray();
            //把bitmapByte中的内容写到fos
            fos.write(bitmapByte);
            fos.close();
        }
    }

    //从应用私有文件读取图片
    public static Bitmap getBitmap(Context context, String filename) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            // A missing file or an out-of-memory decode is printed and yields null instead of
            // propagating.
            fis = context.openFileInput(filename);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (Exception e2) {
                // 关闭失败时忽略
            }
        }
        return bitmap;
    }

    public static Bitmap getBitmapByPath(String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This sample size only applies when the file does not exist, because the two-argument
        // overload replaces it based on the file length whenever the file is found.
        options.inSampleSize = 2;
        options.inPurgeable = true;
        return getBitmapByPath(photoPath, options);
    }

    /**
     * 通过创建文件输入流获取本地图片
     */
    public static Bitmap getBitmapByPath(String photoPath,
            BitmapFactory.Options options) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            File file = new File(photoPath);
            if (file.exists()) {
                // Files over 100 KB are decoded at half width and height, so a 300 KB photo of
                // 4000x3000 comes back as 2000x1500; smaller files are decoded at full size.
                if (file.length() > 100 * 1024) {
                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 1;
                }
            }
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // 关闭失败时忽略
            }
        }
        return bitmap;
    }

    /**
     * 获取本地的绝对路径
     */
    public static String getAbsoluteImagePath(Activity context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here. An
        // empty string, not null, signals that nothing was found.
        Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return "";
        }
        // Throws IllegalArgumentException if the provider does not return the DATA column.
        int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        if (cursor.getCount() <= 0) {
            return "";
        }
        String img_path = "";
        if (cursor.moveToFirst()) {
            img_path = cursor.getString(actual_image_column_index);
        }
        return img_path;
    }

    public static Bitmap loadImgThumbnail(String imgPath, int w, int h) {
        Bitmap bitmap = getBitmapByPath(imgPath);
        return zoomBitmap(bitmap, w, h);
    }

    public static Bitmap loadImgThumbnail(String imgPath) {
        return getBitmapByPath(imgPath);
    }

    public static int[] scaleImageSize(int[] wh, final int UPLOAD_IMAGE_MAX_SIZE) {
        if (wh[0] > UPLOAD_IMAGE_MAX_SIZE || wh[1] > UPLOAD_IMAGE_MAX_SIZE) {
            // The longer edge is scaled to the limit and the other edge keeps the ratio: {4000,
            // 3000} with a limit of 1280 gives scale 0.32 and {1280, 960}. Within the limit, the
            // same array is returned.
            double scale = ((double) UPLOAD_IMAGE_MAX_SIZE) / Math.max(wh[0], wh[1]);
            return new int[]{
                    (int) (wh[0] * scale),
                    (int) (wh[1] * scale)
            };
        } else {
            return wh;
        }
    }

    public static void createImageThumbnail(Context context,
            String filePath, String targetPath,
            final int UPLOAD_IMAGE_MAX_SIZE,
            int quality) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Whenever the file exists, the caller's quality is replaced by a rate chosen from the
        // file size: over 512 KB gives 60 and half sampling, under 100 KB gives 80, and anything
        // between gives 70.
        int rate = quality;
        File file = new File(filePath);
        if (file.exists()) {
            long len = file.length();
            Log.e("mytag", "imgsize" + String.valueOf(len));
            if (len > 512 * 1024) {
                rate = 60;
                options.inSampleSize = 2;
            } else if (len < 100 * 1024) {
                rate = 80;
                options.inSampleSize = 1;
            } else {
                rate = 70;
                options.inSampleSize = 1;
            }
        }

        // getBitmapByPath recomputes the sample size from the same length, so a 300 KB file is
        // still decoded at half size even though its rate is 70.
        Bitmap bitmap = getBitmapByPath(filePath, options);
        // If decoding failed, nothing is written and no exception is raised.
        if (bitmap != null) {
            int[] whSize = new int[]{bitmap.getWidth(), bitmap.getHeight()};
            int[] thumbWH = scaleImageSize(whSize, UPLOAD_IMAGE_MAX_SIZE);
            Bitmap thumbBmp = zoomBitmap(bitmap, thumbWH[0], thumbWH[1]);
            saveImageToSD(targetPath, thumbBmp, rate);
        }
    }

    //缩放bitmap
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled independently, so the aspect ratio follows w and h: zooming 200x100
        // to 100x100 uses factors 0.5 and 1.0.
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        matrix.postRotate(0);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newbmp;
    }

    //根据旋转角度 设置bitmap
    public static Bitmap postRotateBitamp(Bitmap bitmap, float rotate) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();
        // The rotation is about the origin, and createBitmap sizes the result to the rotated
        // bounds, so 90 degrees turns a 400x300 bitmap into 300x400.
        m.postRotate(rotate);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        return newbmp;
    }

    public static String getAbsolutePathFromNoStandardUri( Uri mUri){
        String filePath = null;

        String mUriString = mUri.toString();
        // Percent-escapes are decoded first, so the returned path contains literal characters such
        // as spaces.
        mUriString = Uri.decode(mUriString);

        String pre1 = "file://" + SDCARD + File.separator;
        String pre2 = "file://" + SDCARD_MNT + File.separator;

        if (mUriString.startsWith(pre1)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + mUriString.substring(pre1.length());
        }
        else if (mUriString.startsWith(pre2)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + mUriString.substring(pre2.length());
        }

        return filePath;
    }
}
