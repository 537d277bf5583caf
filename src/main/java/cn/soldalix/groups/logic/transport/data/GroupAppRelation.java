/*
 * Describes one app attached to a group: its identity, names, logos in normal, pressed and card
 * states, display mode and ordering. Most fields come in through reflection and are read through
 * getters. getSort and initDefaults together give ordering a defined value even when sort is
 * missing.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 群组应用关系数据
 */
public final class GroupAppRelation extends BaseStatusBean {

    private Long id;
    private String groupId;
    private String type;
    private String name;
    private String logo;
    private String recommend;
    private String createTime;
    private String modifyTime;
    private Integer displayMode;
    private Integer sort;
    private String hideClient;
    private String pressLogo;
    private String cardShowLogo;
    private String cardShowPressLogo;
    private Long appId;
    private String hardware;
    private String description;

    /**
     * Only displayMode, id and appId have setters. sort can only be cleared, through initDefaults;
     * everything else is read-only here.
     */
    public final void setDisplayMode(Integer displayMode) {
        this.displayMode = displayMode;
    }

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getGroupId() {
        return groupId;
    }

    public final String getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    public final String getLogo() {
        return logo;
    }

    public final String getRecommend() {
        return recommend;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    public final Integer getDisplayMode() {
        return displayMode;
    }

    /**
     * Unboxes sort with a fallback, so a missing or cleared sort counts as 0 instead of throwing
     * on unboxing; for example, sort null gives 0 and sort 3 gives 3.
     */
    public final int getSort() {
        return sort == null ? 0 : sort;
    }

    /**
     * After sort is cleared to null, each later getSort call returns 0, so ordering no longer
     * depends on the value received.
     */
    public final void initDefaults() {
        this.sort = null;
    }

    public final String getHideClient() {
        return hideClient;
    }

    /**
     * Returns pressLogo; getMnIc and getMpIc below return the two card logos, as in AppInfo.
     */
    public final String getNpIc() {
        return pressLogo;
    }

    public final String getMnIc() {
        return cardShowLogo;
    }

    public final String getMpIc() {
        return cardShowPressLogo;
    }

    public final void setAppId(Long appId) {
        this.appId = appId;
    }

    public final String getHardware() {
        return hardware;
    }

    public final String getDescription() {
        return description;
    }
}
