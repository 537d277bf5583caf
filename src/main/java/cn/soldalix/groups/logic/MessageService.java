/*
 * Sends messages that MessageService2 stored for sending, and replies stored by saveReply.
 * sendMediaMessage reads the stored copy back, picks the medias whose file id is still a local
 * path, and hands them to a MediaChain that uploads them one at a time, each upload's reply
 * starting the next. Once all are uploaded, the message goes out through sendMessage, and
 * MessageService2 stores the server's reply. PENDING_GROUPS, shared with MessageService2, maps a
 * local id to its group until the send ends.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.DutyDayItem;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.ReplyItem;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends what MessageService2 stored for sending: first each local file of the message is
 * uploaded and replaced by the stored file's id, then the message itself goes out. A failed
 * upload leaves the message marked as failed.
 */
public class MessageService extends MessageService2 {

	private static volatile MessageService sender;

	protected MessageService(Context context) {
		super(context);
	}

	/**
	 * Double-checked locking on the volatile field: only the first caller's context builds the
	 * shared instance, and later contexts are not used.
	 */
	public static MessageService getInstance(Context context) {
		if (sender == null) {
			synchronized (MessageService.class) {
				if (sender == null) {
					sender = new MessageService(context);
				}
			}
		}
		return sender;
	}

	/**
	 * Sends the stored message with the given local id; the group is the one it was saved for.
	 */
	public void sendMediaMessage(long recordId, String msgId, String userId) {
		// The group comes from PENDING_GROUPS, which storePending fills and which is emptied once
		// a send succeeds or fails, so an id that is not waiting to be sent does nothing.
		String group = PENDING_GROUPS.get(msgId);
		if (group != null) {
			sendMediaMessage(msgId, group, userId);
		}
	}

	public void sendMediaMessage(String msgId, String groupNumber, String userId) {
		ChatMessage message = loadPending(groupNumber, "msgId=? AND userId=?", new String[]{msgId, userId});
		if (message == null) {
			return;
		}
		List<MediaFile> local = new ArrayList<MediaFile>();
		if (message.getMedias() != null) {
			for (MediaFile f : message.getMedias()) {
				// Only medias whose file id names an existing file are uploaded; ones already
				// holding a server id are sent as they are.
				if (f != null && f.getFileId() != null && new File(f.getFileId()).exists()) {
					local.add(f);
				}
			}
		}
		new MediaChain(this, message, groupNumber, msgId, userId, local).next();
	}

	public void uploadMedias(long recordId, String msgId, String userId) {
		sendMediaMessage(recordId, msgId, userId);
	}

	public void addTask(long recordId, String msgId, String userId) {
		sendMediaMessage(recordId, msgId, userId);
	}

	/**
	 * Sends the reply stored (by MessageService2.saveReply) under the given record id.
	 */
	public void sendPending(long recordId, String groupNumber, String userId) {
		Cursor c = null;
		ReplyItem reply = null;
		try {
			// recordId is the row id a ReplyRecord from saveReply holds; the stored refId is kept
			// so that the reply's 1029 answer replaces this local row.
			c = getContext().getContentResolver().query(getReplyUri(),
					new String[]{"mId", "content", "refId", "fuId", "fun", "fua", "tuId", "tuName"},
					"_id=? AND userId=?", new String[]{String.valueOf(recordId), userId}, null);
			if (c != null && c.moveToFirst()) {
				reply = new ReplyItem();
				reply.setParentId(toLong(c.getString(0)));
				reply.setContent(c.getString(1));
				reply.setRefId(c.getString(2));
				reply.setFromUserId(toLong(c.getString(3)));
				reply.setFromUserName(c.getString(4));
				reply.setFromUserAvatar(c.getString(5));
				reply.setToUserId(toLong(c.getString(6)));
				reply.setToUserName(c.getString(7));
				reply.setGroupId(groupNumber);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		if (reply != null) {
			sendReply(reply, userId, null);
		}
	}

	/**
	 * Null or unparseable text gives null rather than an exception.
	 */
	private static Long toLong(String value) {
		try {
			return value == null ? null : Long.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The week plan of a group for the given week (code 1047); the week comes back as the
	 * reply's request data.
	 */
	public RequestHandle queryWeekPlan(String groupNumber, String userId, DutyDayItem week, ResponseListener listener) {
		return send(1047, 0, UrlBuilder.formatUrl("/rest/message/weekplan/%1$s.json?userId=%2$s&start=%3$s&end=%4$s",
				groupNumber, userId, week.getStartTime(), week.getEndTime()), null, week, listener,
				AvatarUploadResponse.class);
	}

	/**
	 * Uploads a message's local files one after another, then sends the message.
	 */
	private static final class MediaChain implements ResponseListener {

		private final MessageService service;
		private final ChatMessage message;
		private final String groupNumber;
		private final String msgId;
		private final String userId;
		private final List<MediaFile> files;
		/**
		 * Index of the file being uploaded; with two files it is 0, then 1, then 2, which equals
		 * the size and makes next send the message.
		 */
		private int index;

		MediaChain(MessageService service, ChatMessage message, String groupNumber, String msgId, String userId,
				List<MediaFile> files) {
			this.service = service;
			this.message = message;
			this.groupNumber = groupNumber;
			this.msgId = msgId;
			this.userId = userId;
			this.files = files == null ? Collections.<MediaFile>emptyList() : files;
		}

		void next() {
			if (index < files.size()) {
				// msgId rides along as the request data; only one upload is in flight at a time,
				// since the next starts from handleResponse.
				AvatarUploader.upload(service.getContext(), files.get(index).getFileId(), msgId, this,
						AvatarResponse.class);
			} else {
				service.sendMessage(message, userId, null);
			}
		}

		@Override
		public void handleResponse(TransportResponse response) {
			AvatarResponse reply = (AvatarResponse) response.getData();
			// Any reply other than code 1 with info marks the stored message failed (state 2) and
			// drops its group entry, which ends the chain without sending.
			if (reply == null || reply.getCode() != 1 || reply.getInfo() == null) {
				service.setLocalState(groupNumber, msgId, userId, STATE_FAILED);
				PENDING_GROUPS.remove(msgId);
				return;
			}
			// The MediaFile is the message's own object, so the server id lands in the message
			// that next sends.
			files.get(index).setFileId(reply.getInfo().getFileId());
			index++;
			next();
		}
	}
}
