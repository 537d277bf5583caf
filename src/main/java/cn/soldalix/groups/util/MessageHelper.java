package cn.soldalix.groups.util;

/**
 * CacheHelper under the name some screens use.
 */
public final class MessageHelper extends CacheHelper {
}
