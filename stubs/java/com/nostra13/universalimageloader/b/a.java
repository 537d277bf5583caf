// Stand-in for Universal Image Loader's disk-cache helpers under the obfuscated names the code
// calls (b.a with a and b).
package com.nostra13.universalimageloader.b;

import com.nostra13.universalimageloader.a.a.a_2;

import java.io.File;

public final class a {

    private a() {
    }

    /**
     * The cached file of the URL's picture, or null.
     */
    public static File a(String url, a_2 cache) {
        return cache != null ? cache.get(url) : null;
    }

    /**
     * Removes the URL's picture from the cache; true when there was one.
     */
    public static boolean b(String url, a_2 cache) {
        return cache != null && cache.remove(url);
    }
}
