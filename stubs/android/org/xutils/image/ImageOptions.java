/*
 * Replacement for xUtils 3's org.xutils.image.ImageOptions: how ImageManager.bind
 * shows an image.
 */
package org.xutils.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageOptions {
    boolean fadeIn;
    ImageView.ScaleType scaleType;
    int loadingDrawableId;
    Drawable failureDrawable;

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setFadeIn(boolean fadeIn) {
            options.fadeIn = fadeIn;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawable(Drawable drawable) {
            options.failureDrawable = drawable;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
