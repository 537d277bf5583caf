package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Carries a count or a message list, and the server's message text; any field the response omits
 * stays null.
 */
public class MessageListResponse extends MessageResponse {

    private Integer count;

    private List<ChatMessage> messages;

    public final List<ChatMessage> getMessages() {
        return messages;
    }

    public final Integer getCount() {
        return count;
    }
}
