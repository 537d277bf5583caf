package cn.soldalix.groups.utils;

import cn.soldalix.groups.util.DateUtils;

/**
 * DateUtils under the name some screens use.
 */
public final class DateHelper extends DateUtils {
}
