/*
 * Forwards each of the four loading callbacks to the wrapped listener. Once the garbage collector
 * has cleared it, every event is dropped silently.
 */
package cn.soldalix.groups.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

/**
 * Hands the loading events of the message views' pictures on to a list's listener, holding it
 * weakly so that pending loads do not keep a closed screen alive.
 */
public final class ImageLoadListener implements com.nostra13.universalimageloader.core.d.a {

    /**
     * The only link to the wrapped listener. The caller must keep its own strong reference, or
     * events stop arriving.
     */
    private final WeakReference<ImageLoadingListener> target;

    public ImageLoadListener(ImageLoadingListener listener) {
        target = new WeakReference<ImageLoadingListener>(listener);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Each callback reads the reference once into a local. This way the listener cannot be
        // cleared between the null check and the call.
        ImageLoadingListener l = target.get();
        if (l != null) {
            l.onLoadingStarted(imageUri, view);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ImageLoadingListener l = target.get();
        if (l != null) {
            l.onLoadingFailed(imageUri, view, failReason);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ImageLoadingListener l = target.get();
        if (l != null) {
            l.onLoadingComplete(imageUri, view, loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        ImageLoadingListener l = target.get();
        if (l != null) {
            l.onLoadingCancelled(imageUri, view);
        }
    }
}
