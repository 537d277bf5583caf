package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MediaResResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

/**
 * Message chores of the publishing screens: filling an outgoing message's common fields and
 * sending a recorded file to the file store (its reply, code 768, is a MediaResResponse).
 */
public final class MessageHelper {

	private final Context context;

	private MessageHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static MessageHelper getInstance(Context context) {
		return new MessageHelper(context);
	}

	public static void prepare(ChatMessage message) {
		MessageService2.prepareMessage(message);
	}

	/**
	 * Uploads the local file; the reply gives the stored file's address.
	 */
	public RequestHandle download(String path, Object data, ResponseListener listener) {
		return AvatarUploader.upload(context, path, data, listener, MediaResResponse.class);
	}
}
