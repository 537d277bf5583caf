package cn.soldalix.groups.logic.transport.data;

/**
 * A user or child profile change, kept with the request so the saved reply can be applied locally.
 */
public class CourseSubmitInfo {

    private String id;

    private String userId;

    private String groupId;

    private String name;

    private String mobile;

    private String avatar;

    private String text;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
