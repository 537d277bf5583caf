/*
 * Wraps a list of GroupInfo2 under groups so it can be sent as one request body; it has only a
 * setter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A request body carrying groups.
 */
public class GroupInfoListRequest {

    private List<GroupInfo2> groups;

    public final void setGroups(List<GroupInfo2> groups) {
        this.groups = groups;
    }
}
