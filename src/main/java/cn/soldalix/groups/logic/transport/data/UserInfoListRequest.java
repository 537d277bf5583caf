package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A request body carrying user-group relations.
 */
public class UserInfoListRequest {

    private List<UserInfo2> relations;

    public final void setRelations(List<UserInfo2> relations) {
        this.relations = relations;
    }
}
