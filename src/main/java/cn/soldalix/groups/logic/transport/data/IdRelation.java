/*
 * Write-only pair linking an id to its parent id; both are boxed, so either may be left null.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 编号关系
 */
public final class IdRelation {

    private Long parentId;

    private Long id;

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final void setId(Long id) {
        this.id = id;
    }
}
