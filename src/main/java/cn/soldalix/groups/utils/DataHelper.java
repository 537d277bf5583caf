package cn.soldalix.groups.utils;

import cn.soldalix.groups.util.CacheHelper;

/**
 * CacheHelper under the name some screens use.
 */
public final class DataHelper extends CacheHelper {
}
