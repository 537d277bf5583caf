package cn.soldalix.groups.logic;

import android.net.Uri;

/**
 * The address of a group's messages, as MessageService2 names it.
 */
public final class MessageUris {

	private MessageUris() {
	}

	public static Uri getUri(String groupNumber) {
		return MessageService2.getMessageUri(groupNumber);
	}
}
