package cn.soldalix.groups.utils;

import cn.soldalix.groups.util.CacheHelper;

/**
 * CacheHelper under the name some screens use.
 */
public final class AppHelper extends CacheHelper {

    public static String buildWebUrl(String url, String groupNumber) {
        return buildAppUrl(url, groupNumber);
    }
}
