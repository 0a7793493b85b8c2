/*
 * Replacement for xUtils 3's image loader (what org.xutils.x.image() returns):
 * images are downloaded with HttpURLConnection on a worker thread into a cache
 * folder under the app's cache dir, one file per URL; callbacks run on the main
 * looper.
 */
package org.xutils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /** Shows the loading drawable, then the image, or the failure drawable. */
    public void bind(final ImageView view, String url, final ImageOptions options) {
        if (options.loadingDrawableId != 0) {
            view.setImageResource(options.loadingDrawableId);
        }
        loadFile(url, options, new Callback.CacheCallback<File>() {
            @Override
            public boolean onCache(File result) {
                onSuccess(result);
                return true;
            }

            @Override
            public void onSuccess(File result) {
                // Each bind decodes the whole file at full size, and no memory cache is kept.
                // xUtils 3 keeps decoded images in an in-memory cache and reuses them across
                // binds.
                Bitmap bitmap = BitmapFactory.decodeFile(result.getPath());
                if (bitmap == null) {
                    onError(null, false);
                    return;
                }
                if (options.scaleType != null) {
                    view.setScaleType(options.scaleType);
                }
                view.setImageBitmap(bitmap);
                if (options.fadeIn) {
                    AlphaAnimation fade = new AlphaAnimation(0, 1);
                    fade.setDuration(300);
                    view.startAnimation(fade);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (options.failureDrawable != null) {
                    view.setImageDrawable(options.failureDrawable);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** Offers a cached copy to onCache; unless taken, fetches the file; ends with onFinished. */
    public void loadFile(final String url, ImageOptions options, final Callback.CacheCallback<File> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            File dir = new File(x.app().getCacheDir(), "xutils_img");
            File file = new File(dir, UUID.nameUUIDFromBytes(String.valueOf(url).getBytes(StandardCharsets.UTF_8)) + "");
            if (file.length() > 0 && callback.onCache(file)) {
                callback.onFinished();
                return;
            }
            WORKERS.execute(() -> {
                Throwable error = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(15000);
                    dir.mkdirs();
                    File part = File.createTempFile("load", null, dir);
                    try (InputStream in = c.getInputStream()) {
                        Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } finally {
                        c.disconnect();
                        part.delete();
                    }
                } catch (Throwable e) {
                    error = e;
                }
                Throwable failure = error;
                main.post(() -> {
                    if (failure == null) {
                        callback.onSuccess(file);
                    } else {
                        callback.onError(failure, false);
                    }
                    callback.onFinished();
                });
            });
        });
    }
}
