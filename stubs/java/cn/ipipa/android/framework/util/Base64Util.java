// Stand-in for the ipipa framework's Base64Util: Base64 encoding through android.util.Base64.
package cn.ipipa.android.framework.util;

import android.util.Base64;

/**
 * Base64 encoding.
 */
public final class Base64Util {

    private Base64Util() {
    }

    /** The bytes in standard Base64, on one line. */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
