// Stand-in for Universal Image Loader's DisplayImageOptions, with its builder under the obfuscated
// names the code calls (b(), c(), a(), d(), b(int), c(int), a(int), a(displayer), f()) beside the
// plain ones it also calls.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * How a picture is shown: the images while loading, for an empty address and on failure (0 for
 * none), whether it is kept in memory and on disk, how it is decoded, and what puts it into the
 * view.
 */
public final class DisplayImageOptions {

    private final int loadingImage;
    private final int emptyImage;
    private final int failImage;
    private final boolean resetViewBeforeLoading;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final boolean considerExif;
    private final ImageScaleType scaleType;
    private final Bitmap.Config bitmapConfig;
    private final BitmapDisplayer displayer;

    private DisplayImageOptions(Builder b) {
        loadingImage = b.loadingImage;
        emptyImage = b.emptyImage;
        failImage = b.failImage;
        resetViewBeforeLoading = b.resetViewBeforeLoading;
        cacheInMemory = b.cacheInMemory;
        cacheOnDisk = b.cacheOnDisk;
        considerExif = b.considerExif;
        scaleType = b.scaleType;
        bitmapConfig = b.bitmapConfig;
        displayer = b.displayer;
    }

    public int getLoadingImage() {
        return loadingImage;
    }

    public int getEmptyImage() {
        return emptyImage;
    }

    public int getFailImage() {
        return failImage;
    }

    public boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public boolean isConsiderExif() {
        return considerExif;
    }

    /**
     * Null when not set.
     */
    public ImageScaleType getImageScaleType() {
        return scaleType;
    }

    /**
     * Null when not set.
     */
    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    /**
     * Null when the picture is simply set on the view.
     */
    public BitmapDisplayer getDisplayer() {
        return displayer;
    }

    public static class Builder {

        private int loadingImage;
        private int emptyImage;
        private int failImage;
        private boolean resetViewBeforeLoading;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean considerExif;
        private ImageScaleType scaleType;
        private Bitmap.Config bitmapConfig;
        private BitmapDisplayer displayer;

        /** Keeps the loaded picture in memory. */
        public Builder b() {
            cacheInMemory = true;
            return this;
        }

        /** Keeps the downloaded picture on disk. */
        public Builder c() {
            cacheOnDisk = true;
            return this;
        }

        /** Turns a photo the way its EXIF data says. */
        public Builder a() {
            considerExif = true;
            return this;
        }

        /** Clears the view before loading when there is no loading image. */
        public Builder d() {
            resetViewBeforeLoading = true;
            return this;
        }

        /** The image shown while loading. */
        public Builder b(int drawableId) {
            loadingImage = drawableId;
            return this;
        }

        /** The image shown for an empty address. */
        public Builder c(int drawableId) {
            emptyImage = drawableId;
            return this;
        }

        /** The image shown when loading fails. */
        public Builder a(int drawableId) {
            failImage = drawableId;
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            scaleType = type;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public Builder a(BitmapDisplayer bitmapDisplayer) {
            displayer = bitmapDisplayer;
            return this;
        }

        public Builder displayer(BitmapDisplayer bitmapDisplayer) {
            displayer = bitmapDisplayer;
            return this;
        }

        public DisplayImageOptions f() {
            return new DisplayImageOptions(this);
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
