/*
 * Time entry attached to a message; setKey and setValue write type and setTime, so it can be
 * filled like a key and value pair.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 时间段
 */
public final class TimeSlot extends BaseStatusBean {
    /**
     * No setter; parsing fills it, as with createTime, modifyTime and msgId.
     */
    private Long id;

    private String type;

    /**
     * 设置时间
     */
    private String setTime;

    private String title;

    private String createTime;

    private String modifyTime;

    private Long msgId;

    public final Long getId() {
        return id;
    }

    public final Long getMsgId() {
        return msgId;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    public final void setSetTime(String setTime) {
        this.setTime = setTime;
    }

    public final String getSetTime() {
        return setTime;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    /**
     * Alias of setType; a later setType or setKey call replaces the value.
     */
    public final void setKey(String key) {
        this.type = key;
    }

    /**
     * Writes setTime, the same field setSetTime writes and getSetTime reads.
     */
    public final void setValue(String value) {
        this.setTime = value;
    }
}
