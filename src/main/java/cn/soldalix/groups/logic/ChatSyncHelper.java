package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * The chat store: chat and live messages kept in the chat table (IMMsg) under their conversation
 * ("gno" and "cId"), where the chat screen (MessageListLoader) and the session lists read them.
 */
public final class ChatSyncHelper {

	private static final Uri IM_URI = Uri.parse("content://cn.soldalix.hn.yhqjyj/im");

	private static volatile ChatSyncHelper instance;

	private final Context context;

	private ChatSyncHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ChatSyncHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (ChatSyncHelper.class) {
				if (instance == null) {
					instance = new ChatSyncHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * True once the store is in use for a logged-in user; pushed chat messages are kept only then.
	 */
	public static boolean isActive() {
		return instance != null && UserInfo.checkLogin();
	}

	/**
	 * The chat table of a group, e.g. "IMMsg_1001"; null for a number that cannot name a table.
	 */
	public static String getImTableName(String groupNumber) {
		return MessageService2.tableName("IMMsg", groupNumber);
	}

	/**
	 * The conversation of a message as the chat screen names it: the group's number, or for a
	 * message to persons the other person's id.
	 */
	private static String chatIdOf(ChatMessage m, String userId) {
		List<Praise> to = m.getToUsers();
		if (to == null || to.isEmpty()) {
			return m.getGroupId();
		}
		String from = m.getFromUserId() == null ? null : String.valueOf(m.getFromUserId());
		return userId.equals(from) ? String.valueOf(to.get(0).getUserId()) : from;
	}

	/**
	 * Stores chat messages for the user, replacing earlier copies; false when storing failed.
	 */
	public boolean saveMessages(List<ChatMessage> messages, String userId) {
		if (messages == null || messages.isEmpty()) {
			return true;
		}
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		try {
			for (ChatMessage m : messages) {
				if (m == null || m.getId() == null) {
					continue;
				}
				String msgId = String.valueOf(m.getId());
				resolver.delete(IM_URI, "msgId=? AND userId=?", new String[]{msgId, userId});
				if ("d".equals(m.getStatus())) {
					continue;
				}
				values.clear();
				values.put("userId", userId);
				values.put("msgId", msgId);
				values.put("refId", m.getRefId());
				String chatId = chatIdOf(m, userId);
				values.put("gno", chatId);
				values.put("cId", chatId);
				values.put("status", m.getStatus());
				values.put("ls", MessageService2.STATE_SENT);
				Date created = DateUtils.parse(m.getCreateTime());
				values.put("rTime", String.valueOf(created == null ? System.currentTimeMillis() : created.getTime()));
				values.put("lTime", String.valueOf(System.currentTimeMillis()));
				values.put("type", m.getType());
				values.put("mType", m.getMsgType());
				values.put("fuId", m.getFromUserId() == null ? null : String.valueOf(m.getFromUserId()));
				values.put("fun", m.getFromUserName());
				values.put("fua", m.getFromUserAvatar());
				values.put("fcId", m.getFromClientId());
				values.put("content", m.getContent());
				values.put("ex", m.getExtension());
				values.put("mJson", m.getMsgJson());
				resolver.insert(IM_URI, values);
				saveSession(resolver, m, userId, chatId);
			}
		} catch (RuntimeException e) {
			AppLogger.error("ChatSyncHelper", "saveMessages failed", e);
			return false;
		}
		resolver.notifyChange(IM_URI, null);
		resolver.notifyChange(DbTables.SessionContract.CONTENT_URI, null);
		return true;
	}

	/**
	 * Keeps the conversation of a message as the session lists show it, as the chat screen keeps
	 * it when the user writes first: a person's chat under their name, a group's under its name.
	 */
	private static void saveSession(ContentResolver resolver, ChatMessage m, String userId, String chatId) {
		List<Praise> to = m.getToUsers();
		boolean person = to != null && !to.isEmpty();
		String type = person ? "1" : "2";
		// A message the user sent is kept under the person it went to.
		Praise other = person && userId.equals(String.valueOf(m.getFromUserId())) ? to.get(0) : null;
		String name = other != null ? other.getName() : person ? m.getFromUserName() : m.getGroupName();
		ContentValues session = new ContentValues();
		session.put("userId", userId);
		session.put("wuId", chatId);
		session.put("wuType", type);
		session.put("type", type);
		session.put("title", name);
		session.put("wuName", name);
		session.put("wuAvatar", other != null ? other.getAvatar() : person ? m.getFromUserAvatar() : null);
		session.put("gNo", person ? m.getGroupId() : chatId);
		session.put("mTime", System.currentTimeMillis());
		resolver.update(Uri.withAppendedPath(DbTables.SessionContract.CONTENT_URI, "update_or_insert"), session,
				"userId=? AND wuId=? AND type=?", new String[]{userId, chatId, type});
	}
}
