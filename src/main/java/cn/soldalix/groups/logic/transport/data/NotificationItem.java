/*
 * Carries one pushed notification, built from its JSON by fromJson and then read through the
 * getters only.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonObject;

/**
 * A notification received by push (type "9000").
 */
public class NotificationItem {

    private Long id;

    private String type;

    private String title;

    private String content;

    private String createTime;

    public final Long getId() {
        return id;
    }

    public final String getType() {
        return type;
    }

    public final String getTitle() {
        return title;
    }

    public final String getContent() {
        return content;
    }

    public final String getCreateTime() {
        return createTime;
    }

    /**
     * Reads a pushed notification.
     */
    public static NotificationItem fromJson(JsonObject json) {
        // No exception is caught here, so a JsonParseException for a field of the wrong type, such
        // as a non-numeric "id", reaches the caller.
        return JsonHelper.getGson().fromJson(json, NotificationItem.class);
    }
}
