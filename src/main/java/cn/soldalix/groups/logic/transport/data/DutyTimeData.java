package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The days picked on the duty time screen.
 */
public class DutyTimeData {

    private List<DutyDayItem> times;

    public final List<DutyDayItem> getTimes() {
        return times;
    }

    public final List<DutyDayItem> getDutyDays() {
        return times;
    }

    public final void setTimes(List<DutyDayItem> times) {
        this.times = times;
    }

    /**
     * The picked days as the duty time screen takes them back for its start (its "text").
     */
    public final String getText() {
        return toJson();
    }

    /**
     * Null when the text is not valid JSON.
     */
    public static DutyTimeData fromJson(String json) {
        try {
            return JsonHelper.getGson().fromJson(json, DutyTimeData.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Null when the text is not valid JSON.
     */
    public static DutyTimeData parse(String json) {
        try {
            return JsonHelper.getGson().fromJson(json, DutyTimeData.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }
}
