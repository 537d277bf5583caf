/*
 * Paging query for a group and a user; page is 0 until resetPage sets it to 1.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 分页查询条件数据
 */
public final class PageQuery {

    private int page;
    private String groupId;
    private String userId;

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final void resetPage() {
        this.page = 1;
    }
}
