package cn.soldalix.groups.logic.transport.data;

/**
 * A user or child profile change, kept with the request so the saved reply can be applied locally.
 */
public class CourseSubmitInfo {

    private String id;

    private String name;

    private String mobile;

    private String avatar;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    /** The user whose profile changes: the id the saved reply is applied to. */
    public final void setUserId(String userId) {
        this.id = userId;
    }

    /** The id of the user whose name changes (the name screens pass it as their group id). */
    public final void setGroupId(String groupId) {
        this.id = groupId;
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

    /** The new name typed on the name screen. */
    public final void setText(String text) {
        this.name = text;
    }
}
