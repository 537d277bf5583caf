/*
 * Models a reply holding a list of message groups, each known only by its group id, and a ts
 * value; the fields have getters only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MessageListResponse2 extends AvatarUploadResponse {
    public final List<MessageGroup> getMessages() {
        return messages;
    }

    public final Long getTs() {
        return ts;
    }

    private List<MessageGroup> messages;
    private Long ts;

    public final class MessageGroup {
        private String groupId;

        public final String getGroupId() {
            return groupId;
        }
    }
}
