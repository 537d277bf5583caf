/*
 * Request that adds an array of group ids to the fields inherited from ChatMessage; the array is
 * stored by reference, not copied.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 批量请求群组请求
 */
public final class BatchGroupReq extends ChatMessage {

    private String[] groupIds;

    public final void setGroupIds(String[] groupIds) {
        this.groupIds = groupIds;
    }
}
