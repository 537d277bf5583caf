package cn.soldalix.groups.logic.transport.data;

/**
 * What the people and records of the login reply have in common.
 */
public class BaseEntity {

    private Long id;

    private String name;

    private String mobile;

    private String avatar;

    /**
     * "d" when deleted.
     */
    private String status;

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getName() {
        return name;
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

    public final String getStatus() {
        return status;
    }
}
