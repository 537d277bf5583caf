/*
 * Base group record with a numeric id, a string groupId and a name, all read and written through
 * accessors.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 群组基础数据
 */
public class GroupBase extends BaseStatusBean {

    private Long id;

    private String groupId;

    private String name;

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getGroupId() {
        return groupId;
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

    /**
     * Overload that takes a numeric id and stores its decimal text, keeping null as null; for
     * example, 42L is stored as "42".
     */
    public final void setGroupId(Long groupId) {
        this.groupId = groupId == null ? null : String.valueOf(groupId);
    }
}
