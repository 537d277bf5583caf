/*
 * Describes one position attached to a message, with coordinates held as strings and the name
 * doubling as the address.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 位置信息
 */
public final class LocationInfo extends BaseStatusBean {
    private static final String TAG = "Position";

    /**
     * No setter; only parsed JSON fills it, as with createTime and msgId.
     */
    private Long id;

    /**
     * 位置名称.
     */
    private String name;

    /**
     * Kept as text, so any numeric use must parse it and handle bad values.
     */
    private String longitude;

    private String latitude;

    private String positionType;

    private String createTime;

    /**
     * Held as a String here, while MediaFile and TimeSlot hold msgId as Long.
     */
    private String msgId;

    public final Long getId() {
        return id;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public final String getLongitude() {
        return longitude;
    }

    public final void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public final String getLatitude() {
        return latitude;
    }

    public final void setPositionType(String positionType) {
        this.positionType = positionType;
    }

    public final String getPositionType() {
        return positionType;
    }

    public final String getCreateTime() {
        return createTime;
    }

    /**
     * The address is kept as the location's name.
     */
    public final void setAddress(String address) {
        this.name = address;
    }
}
