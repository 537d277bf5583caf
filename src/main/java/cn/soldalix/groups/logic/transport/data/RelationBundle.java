/*
 * Write-only bundle of user relations and their metadata lists, each stored by reference as given.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 关系的束
 */
public final class RelationBundle {

    private List<UserInfo2> relations;
    private List<MetaData> metaDatas;

    public final void setRelations(List<UserInfo2> relations) {
        this.relations = relations;
    }

    public final void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }
}
