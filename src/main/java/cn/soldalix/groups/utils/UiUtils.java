package cn.soldalix.groups.utils;

import cn.soldalix.groups.util.UiHelper;

/**
 * UiHelper under the name some screens use.
 */
public final class UiUtils extends UiHelper {
}
