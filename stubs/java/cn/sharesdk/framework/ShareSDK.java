// Stand-in for ShareSDK's ShareSDK entry class: this build shares through no outside platform, so
// the SDK holds no state to release.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * The share SDK's entry point.
 */
public final class ShareSDK {

    private ShareSDK() {
    }

    /** Releases what the SDK holds for the context; the stand-in holds nothing. */
    public static void stopSDK(Context context) {
    }
}
