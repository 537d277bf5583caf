/*
 * Query for a group's app type between a start time and an end time, parsed from JSON with the
 * shared Gson and read through getters.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

public class TimeRangeQuery {

    private String groupId;
    private String appType;
    private String startTime;
    private String endTime;

    /**
     * 从String转换
     *
     * @param in 输入字符串
     * @return 返回一个{@code TimeRangeQuery}
     */
    public static TimeRangeQuery parse(String in) {
        // result starts as null and stays null if Gson throws; the exception is only printed, so
        // callers must check for null.
        TimeRangeQuery result = null;
        try {
            result = JsonHelper.getGson().fromJson(in, TimeRangeQuery.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final String getGroupId() {
        return groupId;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final String getAppType() {
        return appType;
    }
}
