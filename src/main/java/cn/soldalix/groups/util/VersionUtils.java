package cn.soldalix.groups.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * The versionCode of this app, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error("VersionUtils", "getPackageInfo error", e);
            return 0;
        }
    }
}
