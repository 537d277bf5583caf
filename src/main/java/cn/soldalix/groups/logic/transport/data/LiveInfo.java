package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonParseException;

/**
 * A live broadcast announced in a message.
 */
public class LiveInfo {

    /**
     * The field names are those NamedTimeRange writes when a live message is published.
     */
    private String name;

    private String beginTime;

    private String endTime;

    public final String getTitle() {
        return name;
    }

    public final String getStartTime() {
        return beginTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    /**
     * Null when the text is not valid JSON.
     */
    public static LiveInfo parse(String json) {
        try {
            return JsonHelper.getGson().fromJson(json, LiveInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
