/*
 * Holds one user as seen in a group relation, from identity and contact details through body
 * measurements, role and metadata, plus a nested UserData record. Instances come from JSON through
 * parse, with fromJson as a second entry point, and go back to JSON through toJson using the
 * shared Gson from JsonHelper. Many getters are second names over one field; for example,
 * getDisplayName and getName both read name, so a setter changes every alias. getState and
 * getUserStatus read status, a field declared in a superclass rather than here.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.util.JsonHelper;

/**
 * 用户信息
 */
public class UserInfo2 extends BaseStatusBean {

    private Long id;
    private String userId;
    private String name;
    private String groupId;
    private String avatar;
    private String type;
    private String createTime;
    private String modifyTime;
    private String parentId;
    private String userType;
    private String mobile;
    private String birthDay;
    private String pinyin;
    private Integer sex;
    private String idcard;
    private String studentNo;
    private String job;
    private String subject;
    private List<MetaData> metaDatas;
    private String groupName;
    /**
     * height, weight, shoeSize, isStay, chest and size are boxed, so each is null when absent and
     * needs a check before unboxing.
     */
    private Integer height;
    private Integer weight;
    private Integer shoeSize;
    private Integer isStay;
    private Integer chest;
    private Integer size;
    private String groupNumber;
    private String email;
    private String nickname;
    private String remark;
    private String role;
    private String roleFlag;
    private String category;
    /**
     * Set on the client only, to remember which section of a picker the user was listed under.
     */
    private String sectionKey;

    /**
     * 从String转换
     *
     * @param in 输入字符串
     * @return 返回一个{@code UserInfo2}
     */
    public static UserInfo2 fromJson(String in) {
        // Delegates to parse, so it shares its null result on failure.
        return parse(in);
    }

    public static UserInfo2 parse(String in) {
        // Starts as null, so a Gson exception, which is only printed, leaves null as the result;
        // callers must check it before use.
        UserInfo2 result = null;
        try {
            result = JsonHelper.getGson().fromJson(in, UserInfo2.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final Integer getWeight() {
        return weight;
    }

    public final Integer getShoeSize() {
        return shoeSize;
    }

    public final String getUserId() {
        return userId;
    }

    /**
     * Reads age, which is declared just below; field order does not matter for access in Java, and
     * the boxed value is null when no age was set.
     */
    public final Integer getAge() {
        return age;
    }

    private Integer age;

    public final void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getGroupId() {
        return groupId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getName() {
        return name;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Long getId() {
        return id;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final void setUserType(String userType) {
        this.userType = userType;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final String getUserType() {
        return userType;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the field birthDay; the getter's spelling differs, and Gson works from the field
     * name.
     */
    public final String getBirthday() {
        return birthDay;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final String getParentId() {
        return parentId;
    }

    public final List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    public final String getMobile() {
        return mobile;
    }

    public final String getSubject() {
        return subject;
    }

    public final String getPinyin() {
        return pinyin;
    }

    public final String getStudentNo() {
        return studentNo;
    }

    public final Integer getSex() {
        return sex;
    }

    public final Integer getIsStay() {
        return isStay;
    }

    public final String getIdcard() {
        return idcard;
    }

    /**
     * Returns job under the name getJobTitle.
     */
    public final String getJobTitle() {
        return job;
    }

    /**
     * Serializes this object through the shared Gson, as the counterpart of parse.
     */
    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * Returns the nested UserData record, or null when nothing filled it.
     */
    public final UserData getData() {
        return data;
    }

    private UserData data;

    /**
     * Non-static inner class holding one typed data entry: userId, type, name, data, extension and
     * categoryIds. Its getType and getData read UserData's own fields, which hide the outer
     * class's type and data.
     */
    public final class UserData {

        public final String getType() {
            return type;
        }

        public final String getData() {
            return data;
        }

        public final String getCategoryIds() {
            return categoryIds;
        }

        private Long userId;
        private String type;
        private String name;
        private String data;
        private String extension;
        private String categoryIds;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final Integer getHeight() {
        return height;
    }

    /**
     * getDisplayName, getMobileNumber, getStudentNumber and getSubjects return the same fields as
     * getName, getMobile, getStudentNo and getSubject.
     */
    public final String getDisplayName() {
        return name;
    }

    public final String getMobileNumber() {
        return mobile;
    }

    public final String getStudentNumber() {
        return studentNo;
    }

    public final String getSubjects() {
        return subject;
    }

    /**
     * The relation's status; "d" when it was removed.
     */
    public final String getState() {
        return status;
    }

    /**
     * Returns the same value as getState, as both read the inherited status.
     */
    public final String getUserStatus() {
        return status;
    }

    public final Integer getChest() {
        return chest;
    }

    public final Integer getSize() {
        return size;
    }

    public final String getGroupNumber() {
        return groupNumber;
    }

    public final String getEmail() {
        return email;
    }

    public final String getNickname() {
        return nickname;
    }

    public final String getRemark() {
        return remark;
    }

    public final String getRole() {
        return role;
    }

    public final String getRoleFlag() {
        return roleFlag;
    }

    public final String getCategory() {
        return category;
    }

    public final String getSectionKey() {
        return sectionKey;
    }

    public final void setSectionKey(String sectionKey) {
        this.sectionKey = sectionKey;
    }
}
