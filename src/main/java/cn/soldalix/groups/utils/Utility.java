package cn.soldalix.groups.utils;

import android.content.Context;

import cn.soldalix.groups.util.CacheHelper;

/**
 * CacheHelper under the name some screens use.
 */
public final class Utility extends CacheHelper {

    public static <T> T getCachedData(Context context, String owner, String key, Class<T> type) {
        return readCache(context, owner, key, type);
    }

    /**
     * CacheHelper.CountingFilter under the name those screens use.
     */
    public static final class LengthFilter extends CountingFilter {

        public LengthFilter(Context context) {
            super(context);
        }
    }
}
