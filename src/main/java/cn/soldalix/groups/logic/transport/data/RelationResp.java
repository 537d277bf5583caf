/*
 * Reply carrying a list of user relations as UserInfo2 records.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 用户关系的应答
 */

public class RelationResp extends AvatarUploadResponse {

    private List<UserInfo2> relations;

    public final List<UserInfo2> getRelations() {
        return relations;
    }
}
