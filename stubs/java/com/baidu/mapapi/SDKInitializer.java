// Stand-in for Baidu map's SDKInitializer: the stand-in map loads no native library and no key, so
// there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Sets up the map SDK before a MapView is inflated.
 */
public final class SDKInitializer {

    private SDKInitializer() {
    }

    /** Nothing to set up for the stand-in map. */
    public static void initialize(Context context) {
    }
}
