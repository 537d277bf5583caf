/*
 * Describes one praise record on a message or reference: who gave it, in which group and on which
 * message, plus counts and timestamps. Outgoing fields are filled through setters. isForward,
 * createTime, lastModifyTime and count have getters but no setters, so they only get values from
 * deserialization. groupId, groupType and remark can be set but not read back.
 */
package cn.soldalix.groups.logic.transport.data;

public final class Praise {
    private static final String TAG = "Praise";
    
    private Long id;
    private Integer isPraise;
    private Integer isForward;
    private String createTime;
    private String lastModifyTime;
    private Integer count;
    private Long userId;
    private String groupId; 
    private String refId;
    private String name;
    private String status;
    private String type;
    private String avatar;
    private String userType;
    private Long msgId;
    private String groupType;
    private String remark;
    

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setIsPraise(Integer isPraise) {
        this.isPraise = isPraise;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final void setRefId(String refId) {
        this.refId = refId;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUserType(String userType) {
        this.userType = userType;
    }

    public final void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public final String getRefId() {
        return refId;
    }

    public final Long getId() {
        return id;
    }

    public final String getStatus() {
        return status;
    }

    public final Long getMsgId() {
        return msgId;
    }

    public final Long getUserId() {
        return userId;
    }

    public final String getName() {
        return name;
    }

    public final String getAvatar() {
        return avatar;
    }

    /**
     * Integer, so it is null when the field was absent; callers comparing it must check for null
     * first.
     */
    public final Integer getIsPraise() {
        return isPraise;
    }

    public final Integer getIsForward() {
        return isForward;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * Boxed, so it is null rather than 0 when the record carries no count.
     */
    public final Integer getCount() {
        return count;
    }

    public final String getType() {
        return type;
    }

    public final String getUserType() {
        return userType;
    }

    /**
     * Writes the same name field as setName, so whichever of the two runs last wins.
     */
    public final void setUserName(String name) {
        this.name = name;
    }

    public final void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }
}
