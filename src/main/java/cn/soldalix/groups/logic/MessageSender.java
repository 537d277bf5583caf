package cn.soldalix.groups.logic;

import android.content.Context;

/**
 * Sends a stored message with its files, as MessageService does.
 */
public final class MessageSender {

	private final MessageService service;

	private MessageSender(Context context) {
		service = MessageService.getInstance(context);
	}

	public static MessageSender getInstance(Context context) {
		return new MessageSender(context);
	}

	public void sendMessage(String msgId, String groupNumber, String userId) {
		service.sendMediaMessage(msgId, groupNumber, userId);
	}
}
