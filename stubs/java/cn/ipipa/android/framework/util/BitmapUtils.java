// Stand-in for the ipipa framework's BitmapUtils: decodes a drawable resource through
// BitmapFactory.
package cn.ipipa.android.framework.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Decodes the resource, or returns null when it is no bitmap (a shape drawable, say). */
    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
