/*
 * Makes a rounded-corner copy of a bitmap. It draws a rounded rectangle as a mask on a new bitmap
 * and then draws the source over it with SRC_IN, so only pixels inside the mask keep the source
 * image.
 */
package com.calvotro.xhb.focusapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

//图片圆角
public class BitmapFillet {
    /**
     * Marker value for the type argument; any other value rounds all four corners.
     */
    public static final int TOP = 0x085930;

    /**
     * @param type TOP 只圆上面两个角，其他圆四个角
     */
    public static Bitmap fillet(int type, Bitmap bitmap, int roundPx) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, width, height), roundPx, roundPx, paint);
        if (type == TOP) {
            // Filling the lower half with a square rectangle covers the bottom rounding, leaving
            // only the top two corners round.
            canvas.drawRect(new Rect(0, height / 2, width, height), paint);
        }
        // SRC_IN keeps source pixels only where the mask is already drawn, so everything outside
        // it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
