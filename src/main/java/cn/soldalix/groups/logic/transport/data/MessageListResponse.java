package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Carries a count, one message or a message list; any field the response omits stays null.
 */
public class MessageListResponse extends BaseResponse {

    private Integer count;

    private ChatMessage message;

    private List<ChatMessage> messages;

    public final List<ChatMessage> getMessages() {
        return messages;
    }

    public final ChatMessage getMessage() {
        return message;
    }

    public final Integer getCount() {
        return count;
    }
}
