/*
 * Stores an outgoing message through storePending, which keeps it with local state 1 and returns a
 * MessageRecord, or null when the group cannot name a table.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.db.model.MessageRecord;
import cn.soldalix.groups.logic.transport.data.ChatMessage;

/**
 * Stores a message for sending, as MessageService2.saveMessage, and returns its record.
 */
public final class MessageManager extends MessageService2 {

	private MessageManager(Context context) {
		super(context);
	}

	/**
	 * A new instance on every call, unlike MessageService's shared one.
	 */
	public static MessageManager getInstance(Context context) {
		return new MessageManager(context);
	}

	public MessageRecord submitMessage(ChatMessage message, String userId) {
		return storePending(message, userId, new MessageRecord());
	}
}
