/*
 * Response holding a timestamp and a message id read back through getters, plus a SyncFilter built
 * through setters from a group id, a type and a user id.
 */
package cn.soldalix.groups.logic.transport.data;

public class SyncRequest extends BaseResponse {

    /**
     * Boxed; null when the reply omits ts.
     */
    private Long ts;

    private Long msgId;

    public final Long getTs() {
        return ts;
    }

    public final Long getMsgId() {
        return msgId;
    }

    public static final class SyncFilter {

        private String groupId;

        private String type;

        private String userId;

        public final void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
