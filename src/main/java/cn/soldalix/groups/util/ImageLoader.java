/*
 * Loads pictures for image views from local files, content URIs, web addresses or server file
 * names, and shows them with per-call options. Each request resolves the address to a source,
 * builds a cache key from that source and the decode size, then either delivers a memory-cached
 * bitmap at once or queues a decode on a three-thread pool. The worker downloads web sources
 * through the disk cache, decodes with power-of-two subsampling and optional EXIF rotation, and
 * posts the result to the main thread. The pending map ties each view to the key it last asked
 * for. deliver and fail check it, so a view that was reused for another picture or cancelled keeps
 * its image, and the listener gets onLoadingCancelled instead.
 */
package cn.soldalix.groups.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.a.a.a_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures in image views: a local file, a content or file URI, a web address, or the id or
 * path of a file on the app's server. Pictures are fetched and decoded on background threads
 * (downloads kept on disk, decoded pictures in a small memory cache) and set on the view on the
 * main thread, unless the view has since been given another picture or cancelled. The options
 * give the images shown while loading, for an empty address and on failure.
 */
public class ImageLoader {

    /**
     * Shows a picture cut to a circle, as avatars are shown.
     */
    public static class AvatarDisplayer implements BitmapDisplayer {

        /**
         * Wraps the bitmap in a circular rounded drawable built with the view's resources and sets
         * that drawable in place of a plain bitmap.
         */
        @Override
        public void display(Bitmap bitmap, ImageView imageView) {
            RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
            d.setCircular(true);
            imageView.setImageDrawable(d);
        }
    }

    /**
     * Default options for plain pictures, used by displayImage, loadImage and preload when no
     * options are passed.
     */
    private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .b().c().a().b(R.drawable.bg_image_down_default).c(R.drawable.bg_image_down_default)
            .a(R.drawable.ic_image_down_fail).f();

    /**
     * EXACTLY makes targetSize decode for the view's own size when it is known, and
     * AvatarDisplayer then draws the result as a circle.
     */
    private static final DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
            .b().c().imageScaleType(ImageScaleType.EXACTLY).b(R.drawable.ic_avatar_def_2)
            .c(R.drawable.ic_avatar_def_2).a(R.drawable.ic_avatar_def_2).a(new AvatarDisplayer()).f();

    /**
     * Uses the same scale type and drawables as AVATAR_OPTIONS but no circular displayer, so icons
     * keep their own shape.
     */
    private static final DisplayImageOptions ICON_OPTIONS = new DisplayImageOptions.Builder()
            .b().c().imageScaleType(ImageScaleType.EXACTLY).b(R.drawable.ic_avatar_def_2)
            .c(R.drawable.ic_avatar_def_2).a(R.drawable.ic_avatar_def_2).f();

    /** Size 1 asks for the server's small picture of a file. */
    private static final int SIZE_SMALL = 1;

    /**
     * Created lazily by getInstance under the class lock; every static helper goes through it and
     * so shares one cache, pool and pending map.
     */
    private static ImageLoader instance;

    /**
     * Worker results are posted here so that views and listeners are touched only on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three decodes or downloads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Each view maps to the key it last requested. Weak keys let a discarded view drop out without
     * a cancel. Access is guarded by locking the map itself in show, takeView and cancelDisplay.
     */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    /**
     * Decoded bitmaps keyed by source and target size; worker threads put into it and callers of
     * show read from it.
     */
    private final LruCache<String, Bitmap> memoryCache;
    private a_2 diskCache;

    ImageLoader() {
        // The budget is an eighth of the heap limit in bytes, so a 64 MiB limit gives 8 MiB; min
        // keeps the long within int range before the cast.
        int max = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(max) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts bytes so entries are weighed against the byte budget; a 100x100 ARGB_8888
                // bitmap has 400 row bytes and counts as 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Synchronized so that two threads calling at once cannot create two loaders with separate
     * caches.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The context is ignored; the shared instance is returned as from the no-argument form.
     */
    public static ImageLoader getInstance(Context context) {
        return getInstance();
    }

    /**
     * The downloaded pictures, in the "images" folder of the app's cache directory.
     */
    public final synchronized a_2 getDiskCache() {
        // Created on first use, which is the first decode of a web address.
        if (diskCache == null) {
            diskCache = new a_2(new File(MGApp.getAppCacheDir(), "images"));
        }
        return diskCache;
    }

    // ---------------------------------------------------------------- showing pictures

    public static void displayImage(ImageView view, String uri) {
        getInstance().show(view, uri, IMAGE_OPTIONS, 0, null);
    }

    public static void displayImage(ImageView view, String uri, ImageLoadingListener listener) {
        getInstance().show(view, uri, IMAGE_OPTIONS, 0, listener);
    }

    /**
     * Shows the picture with the options; size 1 shows the server's small picture of a file.
     */
    public static void displayImage(ImageView view, String uri, DisplayImageOptions options, int size,
            ImageLoadingListener listener) {
        getInstance().show(view, uri, options, size, listener);
    }

    /**
     * Shows the picture with the options; fallbackImage (when not 0) is shown for an empty
     * address and when loading fails.
     */
    public static void displayImage(ImageView view, String uri, DisplayImageOptions options,
            ImageLoadingListener listener, int fallbackImage) {
        DisplayImageOptions o = options;
        if (fallbackImage != 0) {
            // A new options object is built so the shared one is left unchanged; scale type,
            // loading image and displayer are carried over from options.
            o = new DisplayImageOptions.Builder().b().c().imageScaleType(options.getImageScaleType())
                    .b(options.getLoadingImage()).c(fallbackImage).a(fallbackImage)
                    .a(options.getDisplayer()).f();
        }
        getInstance().show(view, uri, o, 0, listener);
    }

    /**
     * The same as displayImage(view, uri, options), as UIL's ImageLoader takes it.
     */
    public final void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        show(view, uri, options, 0, null);
    }

    public static void display(ImageView view, String uri) {
        displayImage(view, uri);
    }

    public static void display(ImageView view, String uri, DisplayImageOptions options, int size,
            ImageLoadingListener listener) {
        displayImage(view, uri, options, size, listener);
    }

    public static void display(ImageView view, String uri, DisplayImageOptions options,
            ImageLoadingListener listener, int fallbackImage) {
        displayImage(view, uri, options, listener, fallbackImage);
    }

    public static void loadImage(ImageView view, String uri) {
        displayImage(view, uri);
    }

    /**
     * Shows a person's avatar (the small picture), cut to a circle; the default avatar while
     * loading and when there is none.
     */
    public static void displayAvatar(ImageView view, String uri) {
        getInstance().show(view, uri, AVATAR_OPTIONS, SIZE_SMALL, null);
    }

    public static void loadAvatar(ImageView view, String uri) {
        displayAvatar(view, uri);
    }

    /**
     * Shows the small picture of a group, app or account icon.
     */
    public static void displayIcon(ImageView view, String uri) {
        getInstance().show(view, uri, ICON_OPTIONS, SIZE_SMALL, null);
    }

    /**
     * Shows the avatar of a person; the name describes the view for accessibility.
     */
    public final void loadAvatar(ImageView view, String uri, String name) {
        // Set before loading starts, so the description stays in place even when the load fails or
        // is cancelled.
        view.setContentDescription(name);
        show(view, uri, AVATAR_OPTIONS, SIZE_SMALL, null);
    }

    public final void showAvatar(ImageView view, String name, String uri) {
        loadAvatar(view, uri, name);
    }

    /**
     * Loads the picture without showing it; the listener gets it with a null view.
     */
    public final void loadImage(String uri, ImageLoadingListener listener) {
        // With a null view nothing is registered in pending, so the result is never treated as
        // cancelled and always reaches the listener.
        show(null, uri, IMAGE_OPTIONS, 0, listener);
    }

    /**
     * Fetches the picture into the disk cache, so that it shows at once later.
     */
    public static void preload(String uri) {
        // Caching here follows IMAGE_OPTIONS' disk and memory flags; no view or listener gets the
        // result.
        getInstance().show(null, uri, IMAGE_OPTIONS, 0, null);
    }

    /**
     * Forgets the picture being loaded for the view, so that it is not set there.
     */
    public static void cancelDisplay(ImageView view) {
        ImageLoader loader = getInstance();
        synchronized (loader.pending) {
            // Any later deliver or fail for this view finds no key and reports onLoadingCancelled
            // instead of setting an image; a running worker still finishes and may fill the
            // caches.
            loader.pending.remove(view);
        }
    }

    // ---------------------------------------------------------------- loading

    private void show(final ImageView view, final String uri, final DisplayImageOptions options, final int size,
            final ImageLoadingListener listener) {
        // null for a null or blank address, which takes the empty-image path below.
        final String source = resolve(uri, size);
        if (listener != null) {
            // Fires before anything else, even when the address turns out to be empty.
            listener.onLoadingStarted(uri, view);
        }
        if (source == null) {
            if (view != null) {
                // Drops any earlier request, so an older load that finishes later cannot overwrite
                // the empty image.
                cancelDisplay(view);
                setImage(view, options.getEmptyImage());
            }
            if (listener != null) {
                listener.onLoadingComplete(uri, view, null);
            }
            return;
        }
        final int[] target = targetSize(view, options);
        // The size is part of the key: one source decoded for a 96x96 view and for a 1080x1920
        // screen is cached twice, as source#96x96 and source#1080x1920.
        final String key = source + "#" + target[0] + "x" + target[1];
        Bitmap cached = options.isCacheInMemory() ? memoryCache.get(key) : null;
        if (view != null) {
            synchronized (pending) {
                // Registered before either return below, so a cache hit passes takeView at once,
                // and any later request for this view supersedes this one.
                pending.put(view, key);
            }
            if (cached != null) {
                // A memory hit is delivered synchronously on the caller's thread, with no loading
                // image shown.
                deliver(view, key, uri, cached, options, listener);
                return;
            }
            // A loading image takes precedence; the view is cleared only when there is none and
            // the options ask for a reset.
            if (options.getLoadingImage() != 0) {
                view.setImageResource(options.getLoadingImage());
            } else if (options.isResetViewBeforeLoading()) {
                view.setImageDrawable(null);
            }
        } else if (cached != null) {
            deliver(null, key, uri, cached, options, listener);
            return;
        }
        // Uses the application context so the queued task does not keep the view's activity alive;
        // without a view it falls back to the app instance.
        final Context context = view != null ? view.getContext().getApplicationContext() : MGApp.getInstance();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                FailReason failure = null;
                try {
                    // Runs on a pool thread; a bitmap goes into the memory cache here, before the
                    // main thread checks whether the view still wants it.
                    bitmap = decode(context, source, options, target);
                    if (bitmap == null) {
                        // A decoder that returns no bitmap, such as for an unreadable format, is
                        // reported as a decoding error.
                        failure = new FailReason(FailReason.FailType.DECODING_ERROR, null);
                    } else if (options.isCacheInMemory()) {
                        memoryCache.put(key, bitmap);
                    }
                } catch (IOException e) {
                    failure = new FailReason(FailReason.FailType.IO_ERROR, e);
                } catch (OutOfMemoryError e) {
                    // Catching OutOfMemoryError makes one oversized picture fail only its own
                    // request, and nothing is cached for it.
                    failure = new FailReason(FailReason.FailType.DECODING_ERROR, e);
                } catch (RuntimeException e) {
                    failure = new FailReason(FailReason.FailType.IO_ERROR, e);
                }
                final Bitmap result = bitmap;
                final FailReason reason = failure;
                // Exactly one of deliver or fail runs, on the main thread, and each rechecks
                // pending there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reason == null) {
                            deliver(view, key, uri, result, options, listener);
                        } else {
                            fail(view, key, uri, reason, options, listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Whether the view still waits for this picture; it stops waiting either way.
     */
    private boolean takeView(ImageView view, String key) {
        synchronized (pending) {
            // A view that was never registered or was cancelled has no entry, and comparing
            // against null gives false.
            if (key.equals(pending.get(view))) {
                pending.remove(view);
                return true;
            }
            return false;
        }
    }

    private void deliver(ImageView view, String key, String uri, Bitmap bitmap, DisplayImageOptions options,
            ImageLoadingListener listener) {
        if (view != null) {
            // The view was given a newer request or was cancelled, so its current image is left
            // alone.
            if (!takeView(view, key)) {
                if (listener != null) {
                    listener.onLoadingCancelled(uri, view);
                }
                return;
            }
            BitmapDisplayer displayer = options.getDisplayer();
            if (displayer != null) {
                displayer.display(bitmap, view);
            } else {
                view.setImageBitmap(bitmap);
            }
        }
        if (listener != null) {
            listener.onLoadingComplete(uri, view, bitmap);
        }
    }

    private void fail(ImageView view, String key, String uri, FailReason reason, DisplayImageOptions options,
            ImageLoadingListener listener) {
        // Logged even when the view has moved on and no fail image will be set.
        AppLogger.warn("ImageLoader", "cannot show " + uri + ": " + reason.getType());
        if (view != null) {
            if (!takeView(view, key)) {
                if (listener != null) {
                    listener.onLoadingCancelled(uri, view);
                }
                return;
            }
            // A fail image of 0 clears the view rather than leaving the loading image.
            setImage(view, options.getFailImage());
        }
        if (listener != null) {
            listener.onLoadingFailed(uri, view, reason);
        }
    }

    private static void setImage(ImageView view, int drawableId) {
        // 0 stands for no configured image, so the view is cleared instead of keeping a stale
        // picture.
        if (drawableId != 0) {
            view.setImageResource(drawableId);
        } else {
            view.setImageDrawable(null);
        }
    }

    /**
     * Where the picture is read from: a URI or path as given, a server file's address for
     * anything else; null for an empty address.
     */
    private static String resolve(String uri, int size) {
        if (uri == null || uri.trim().length() == 0) {
            return null;
        }
        String s = uri.trim();
        // Local URIs and absolute paths of existing files are used as given. An absolute path to a
        // missing file falls through and is treated as a server file name.
        if (s.startsWith("content:") || s.startsWith("file:") || s.startsWith("android.resource:")
                || (s.startsWith("/") && new File(s).exists())) {
            return s;
        }
        if (s.startsWith("http://") || s.startsWith("https://")) {
            return s;
        }
        // Size 1 asks for the server's thumbnail address; any other size asks for the full file.
        return size == SIZE_SMALL ? UrlBuilder.toThumbnailUrl(s) : UrlBuilder.getFileUrl(s);
    }

    /**
     * The size to decode for: the view's for EXACTLY when it is known, else the screen's.
     */
    private static int[] targetSize(ImageView view, DisplayImageOptions options) {
        DisplayMetrics dm = (view != null ? view.getResources() : MGApp.getInstance().getResources())
                .getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // Without a view, or for any scale type other than EXACTLY, the screen size is the target.
        if (view != null && options.getImageScaleType() == ImageScaleType.EXACTLY) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Before layout getWidth is 0, so a fixed layout width is used. MATCH_PARENT and
            // WRAP_CONTENT are negative and are ignored.
            int vw = view.getWidth() > 0 ? view.getWidth() : (lp != null && lp.width > 0 ? lp.width : 0);
            int vh = view.getHeight() > 0 ? view.getHeight() : (lp != null && lp.height > 0 ? lp.height : 0);
            // Both sides must be known; otherwise the screen size stays.
            if (vw > 0 && vh > 0) {
                w = vw;
                h = vh;
            }
        }
        return new int[] {w, h};
    }

    private Bitmap decode(Context context, String source, DisplayImageOptions options, int[] target)
            throws IOException {
        File file = null;
        File temporary = null;
        // Web sources are read from the disk cache when present, otherwise downloaded into it
        // first.
        if (source.startsWith("http://") || source.startsWith("https://")) {
            file = getDiskCache().get(source);
            if (file == null) {
                file = download(source);
                // When disk caching is off, the downloaded file is deleted in the finally block
                // below.
                if (!options.isCacheOnDisk()) {
                    temporary = file;
                }
            }
        } else if (source.startsWith("/")) {
            file = new File(source);
        } else if (source.startsWith("file:")) {
            file = new File(Uri.parse(source).getPath());
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels; zero or negative
            // sizes mean the data could not be read.
            bounds.inJustDecodeBounds = true;
            decodeStream(context, file, source, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            // Doubles the sample size while both sides still reach the target after halving. For a
            // 4000x3000 picture and a 200x200 target: 2 (2000x1500), 4 (1000x750), 8 (500x375),
            // then stop since 3000/16 is 187 < 200, so it is decoded at 500x375.
            while (bounds.outWidth / (opts.inSampleSize * 2) >= target[0]
                    && bounds.outHeight / (opts.inSampleSize * 2) >= target[1]) {
                opts.inSampleSize *= 2;
            }
            if (options.getBitmapConfig() != null) {
                opts.inPreferredConfig = options.getBitmapConfig();
            }
            Bitmap bitmap = decodeStream(context, file, source, opts);
            // EXIF needs a file, so pictures from content URIs are not rotated.
            if (bitmap != null && file != null && options.isConsiderExif()) {
                bitmap = rotate(bitmap, file);
            }
            return bitmap;
        } finally {
            if (temporary != null) {
                // Runs even when decoding throws, so a file downloaded only for this decode never
                // stays on disk.
                temporary.delete();
            }
        }
    }

    private static Bitmap decodeStream(Context context, File file, String source, BitmapFactory.Options opts)
            throws IOException {
        if (file != null) {
            // A missing file or a directory becomes FileNotFoundException, which the worker
            // reports as an IO error.
            if (!file.isFile()) {
                throw new java.io.FileNotFoundException(file.getPath());
            }
            return BitmapFactory.decodeFile(file.getPath(), opts);
        }
        // Content and android.resource URIs are decoded from a resolver stream, which is closed in
        // the finally block below.
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(source));
        if (in == null) {
            throw new java.io.FileNotFoundException(source);
        }
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    /**
     * Fetches the URL into the disk cache. A server answering 404 gives a FileNotFoundException.
     */
    private File download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Waits 15 s to connect and 30 s between reads; a timeout surfaces as an IOException and
        // becomes an IO error.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            InputStream in = connection.getInputStream();
            try {
                return getDiskCache().save(url, in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap rotate(Bitmap bitmap, File file) {
        int degrees;
        try {
            int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored orientations map to 0 and the
            // picture is left as decoded.
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            // If the EXIF data cannot be read, the picture is shown unrotated rather than failing.
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // Returns a new rotated bitmap, so width and height swap for 90 and 270; filtering smooths
        // the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
