/*
 * Sync request built by the client: a group type plus an array of SyncData entries, each an id
 * with its modifyTime, stored by reference beside ChatMessage's fields.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 同步数据请求
 */
public final class SyncDataReq extends ChatMessage {

    private String groupType;
    private SyncData[] datas;

    public final void setDatas(SyncData[] datas) {
        this.datas = datas;
    }

    public final void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public static final class SyncData {
        private Long id;
        private String modifyTime;

        public final void setId(Long id) {
            this.id = id;
        }

        public final void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }
    }
}
