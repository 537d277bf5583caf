/*
 * Holds a chosen audience as two lists, groups and users, plus a select-all flag. The setters
 * store the caller's lists as given, without copying, so later changes to a list show through the
 * getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Groups and members picked as a message's audience.
 */
public class MemberSelection {

    private List<GroupInfo2> groups;

    /**
     * This field is read and written both as users and as members: getMembers and setMembers work
     * on this same field.
     */
    private List<UserInfo2> users;

    private boolean selectAll;

    public final List<GroupInfo2> getGroups() {
        return groups;
    }

    public final void setGroups(List<GroupInfo2> groups) {
        this.groups = groups;
    }

    public final List<UserInfo2> getUsers() {
        return users;
    }

    public final List<UserInfo2> getMembers() {
        return users;
    }

    public final void setUsers(List<UserInfo2> users) {
        this.users = users;
    }

    public final void setMembers(List<UserInfo2> users) {
        this.users = users;
    }

    public final boolean isSelectAll() {
        return selectAll;
    }

    public final void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }
}
