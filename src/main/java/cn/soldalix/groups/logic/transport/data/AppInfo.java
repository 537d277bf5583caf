/*
 * Holds one app entry as read-only data: the class is final, its fields are private and it has no
 * setters, so values come in only through reflection, such as a JSON library filling the fields.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * APP信息
 */
public final class AppInfo extends BaseStatusBean {

    private Long id;
    private String type;
    private String name;
    private String logo;
    private String createTime;
    private String modifyTime;
    private Integer sort;
    private String url;
    private Integer isForward;
    private String cardShowLogo;  // 卡片显示的logo
    private String cardShowPressLogo; // 卡片显示的按下状态的logo
    private String pressLogo;  // 按下状态的logo

    public final Long getId() {
        return id;
    }

    public final String getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    public final Integer getSort() {
        return sort;
    }

    public final String getLogo() {
        return logo;
    }

    /**
     * Returns pressLogo, the logo for the pressed state, not either of the card logos.
     */
    public final String getNpIc() {
        return pressLogo;
    }

    /**
     * Returns cardShowLogo. With getNpIc and getMpIc it gives the three alternative logos that sit
     * beside getLogo.
     */
    public final String getMnIc() {
        return cardShowLogo;
    }

    public final String getMpIc() {
        return cardShowPressLogo;
    }

    public final String getUrl() {
        return url;
    }

    public final Integer getIsForward() {
        return isForward;
    }
}
