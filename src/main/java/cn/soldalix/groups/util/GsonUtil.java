package cn.soldalix.groups.util;

/**
 * JsonHelper under the name some screens use.
 */
public final class GsonUtil extends JsonHelper {
}
