/*
 * Full group record that extends GroupBase with descriptive, school, subscription, creator and
 * parent fields. JSON text becomes an instance through parse, which uses the shared Gson from
 * JsonHelper. toJson4 writes it back to JSON, and toJson delegates to it; Gson includes the fields
 * inherited from GroupBase in both directions. Several getters are second names for one field,
 * such as getGroupNumber for number and getSummary for description, so changing that field shows
 * through both names.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.JsonHelper;

/**
 * 群组基础信息
 */
public class GroupInfo2 extends GroupBase implements BaseGroupData {

    /**
     * Log tag passed to AppLogger when parsing fails; its text differs from the class name, so
     * search logs for this string.
     */
    private static final String TAG = "GroupInfo";

    /**
     * 群组头像
     */
    private String logo;

    /**
     * 全拼
     */
    private String pinyin;

    /**
     * 类型
     */
    private String type;

    /**
     * 上级ID
     */
    private Long parentId;

    /**
     * 描述
     */
    private String description;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 扩展信息
     */
    private String extension;

    /**
     * 修改时间
     */
    private String modifyTime;

    private String identify;

    /**
     * 数目
     */
    private Integer count;

    /** 校区 */
    private String campus;
    /** 年份 */
    private String year;
    /** 学校名字 */
    private String schoolName;

    private String title;
    /** 时间 */
    private String time;
    /** 是否订阅 */
    private Integer isSubscribe;

    /** 排序 */
    private Integer sort;

    private String orgType;

    private Integer isOpen;
    private String number;
    private String subType;
    private String avatar;
    private String schoolId;
    private String category;
    private Integer memberLimit;
    private String creatorId;
    private String creatorName;
    private String parentNumber;
    private String parentName;
    private String role;
    private String sectionName;
    private String authStatus;
    private String commentName;
    private Long userId;
    private String userName;

    /**
     * 解析
     * @param in 输入内容
     */
    public static GroupInfo2 parse(String in) {
        // A failure is logged with its exception through AppLogger and reported as null rather
        // than thrown, so callers must check the result before use.
        GroupInfo2 result;
        try {
            result = JsonHelper.getGson().fromJson(in, GroupInfo2.class);
        } catch (Exception e) {
            AppLogger.error(TAG, "fromJson error", e);
            result = null;
        }
        return result;
    }

    public final void setIsSubscribe(Integer isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final String getLogo() {
        return logo;
    }

    public final void setLogo(String logo) {
        this.logo = logo;
    }

    public final String getPinyin() {
        return pinyin;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    public final void setIdentify(String identify) {
        this.identify = identify;
    }

    public final String getDescription() {
        return description;
    }

    public final Integer getCount() {
        return count;
    }

    /**
     * Serializes the whole object, inherited GroupBase fields included, with the shared Gson; the
     * output follows whatever that Gson instance is configured to emit.
     */
    public final String toJson4() {
        return JsonHelper.getGson().toJson(this);
    }

    public final String getCampus() {
        return campus;
    }

    public final String getYear() {
        return year;
    }

    public final String getSchoolName() {
        return schoolName;
    }

    public final String getTitle() {
        return title;
    }

    public final String getTime() {
        return time;
    }

    /**
     * Boxed, so an absent subscription flag reads as null and needs a check before unboxing.
     */
    public final Integer getIsSubscribe() {
        return isSubscribe;
    }

    public final Integer getSort() {
        return sort;
    }

    public final Long getParentId() {
        return parentId;
    }

    public final String getExtension() {
        return extension;
    }

    public final String getIdentify() {
        return identify;
    }

    public final String getOrgType() {
        return orgType;
    }

    public final Integer getIsOpen() {
        return isOpen;
    }

    /**
     * Returns the same output as toJson4, so the two names cannot give different JSON.
     */
    public final String toJson() {
        return toJson4();
    }

    public final String getNumber() {
        return number;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    /**
     * getGroupNumber and getNumber both read number, so setNumber changes what both return.
     */
    public final String getGroupNumber() {
        return number;
    }

    /**
     * Alias of getType, so setType also changes this result.
     */
    public final String getGroupType() {
        return type;
    }

    /**
     * Returns count, the same boxed and possibly null value as getCount.
     */
    public final Integer getMemberCount() {
        return count;
    }

    /**
     * Returns description, the same value as getDescription, so setDescription changes both.
     */
    public final String getSummary() {
        return description;
    }

    /**
     * Returns campus, the same value as getCampus.
     */
    public final String getCampusName() {
        return campus;
    }

    public final String getSubType() {
        return subType;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getSchoolId() {
        return schoolId;
    }

    /**
     * Takes a numeric id but stores its decimal text, so getSchoolId returns a String; for
     * example, 1001L reads back as "1001" and null stays null.
     */
    public final void setSchoolId(Long schoolId) {
        this.schoolId = schoolId == null ? null : String.valueOf(schoolId);
    }

    public final String getCategory() {
        return category;
    }

    /**
     * Null when the group sets no limit.
     */
    public final Integer getMemberLimit() {
        return memberLimit;
    }

    public final String getCreatorId() {
        return creatorId;
    }

    public final String getCreatorName() {
        return creatorName;
    }

    public final String getParentNumber() {
        return parentNumber;
    }

    public final String getParentName() {
        return parentName;
    }

    public final void setRole(String role) {
        this.role = role;
    }

    public final String getSectionName() {
        return sectionName;
    }

    public final String getAuthStatus() {
        return authStatus;
    }

    public final String getCommentName() {
        return commentName;
    }

    public final Long getUserId() {
        return userId;
    }

    public final String getUserName() {
        return userName;
    }
}
