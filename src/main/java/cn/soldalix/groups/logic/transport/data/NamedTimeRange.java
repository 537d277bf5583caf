/*
 * Named time span with begin and end strings, read from and written to JSON through the shared
 * Gson. Both conversions swallow errors: parse returns null and toJson returns an empty string.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

public class NamedTimeRange {

    private String name;
    private String beginTime;
    private String endTime;


    /**
     * 从String转换
     *
     * @param in 输入字符串
     * @return 返回一个{@code NamedTimeRange}
     */
    public static NamedTimeRange parse(String in) {
        // Any exception skips the early return and falls through to the final null, so a failed
        // parse and an absent value look the same to callers.
        NamedTimeRange namedTimeRange = null;
        try {
            namedTimeRange = JsonHelper.getGson().fromJson(in, NamedTimeRange.class);
            return namedTimeRange;
        } catch(Exception ignored) {

        }
        return null;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getBeginTime() {
        return beginTime;
    }

    /**
     * Writes beginTime despite its name, so getBeginTime returns this value.
     */
    public final void setStartTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Signals a serialization failure with an empty string rather than null, so callers that only
     * check for null will not see it.
     */
    public final String toJson() {
        try {
            return JsonHelper.getGson().toJson(this);
        } catch(Exception ignored) {

        }
        return "";
    }
}
