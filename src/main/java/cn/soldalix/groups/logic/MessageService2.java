package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.AnswerRecord;
import cn.soldalix.groups.logic.database.DbSqlUtils.ReplyRecord;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ApprovalResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.ChargeResp;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.CountResult;
import cn.soldalix.groups.logic.transport.data.GreetingCardResp;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MediaResp;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.MessageListResponse2;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ReadStatusResponse;
import cn.soldalix.groups.logic.transport.data.ReplyItem;
import cn.soldalix.groups.logic.transport.data.ReplyListResponse;
import cn.soldalix.groups.logic.transport.data.SyncRequest;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The group messages: where they are stored (one set of tables per group, named after the group
 * number), sending and fetching them and their replies, likes, read marks and approvals. A
 * message saved before sending waits in its group's table with local state 1 until the server
 * takes it (then the server's copy replaces it) or refuses it (local state 2).
 */
public class MessageService2 extends BaseLogic implements TransportResponse.ResponseListener {

	private static final String AUTHORITY_URI = "content://cn.soldalix.hn.yhqjyj/";

	/** Local states of a stored message. */
	static final int STATE_SENT = 0;
	static final int STATE_SENDING = 1;
	static final int STATE_FAILED = 2;

	private static final HashSet<String> TITLE_TYPES = new HashSet<String>(Arrays.asList(
			"1003", "1004", "1011", "1016", "1020", "1036", "1047", "1051", "1061", "1065"));
	private static final HashSet<String> DETAIL_TYPES = new HashSet<String>(Arrays.asList(
			"1011", "1016", "1036", "1065"));
	private static final HashSet<String> INTERACTIVE_TYPES = new HashSet<String>(Arrays.asList(
			"1002", "1004", "1005", "1006", "1007", "1033", "1048", "1059"));
	private static final HashSet<String> SPECIAL_TYPES = new HashSet<String>(Arrays.asList(
			"1005", "1032"));
	private static final HashSet<String> UNREAD_TYPES = new HashSet<String>(Arrays.asList(
			"1003", "1004", "1016", "1019", "1048", "1051"));
	private static final HashSet<String> REPLY_TYPES = new HashSet<String>(Arrays.asList(
			"1002", "1004", "1006", "1033", "1048", "1059"));

	private static final AtomicLong LAST_ID = new AtomicLong();

	/** The group of each message saved for sending, by its local id. */
	static final Map<String, String> PENDING_GROUPS = new ConcurrentHashMap<String, String>();

	private static volatile MessageService2 instance;

	protected MessageService2(Context context) {
		super(context.getApplicationContext());
	}

	public static MessageService2 getInstance(Context context) {
		if (instance == null) {
			synchronized (MessageService2.class) {
				if (instance == null) {
					instance = new MessageService2(context);
				}
			}
		}
		return instance;
	}

	/**
	 * True once the service is in use for a logged-in user; pushed messages are stored only then.
	 */
	public static boolean isActive() {
		return instance != null && UserInfo.checkLogin();
	}

	// ---------------------------------------------------------------- tables and addresses

	/**
	 * base + "_" + key, e.g. ("Message", "1001") gives "Message_1001"; null when the key is empty
	 * or has characters a table name cannot hold.
	 */
	static String tableName(String base, String key) {
		if (key == null || !key.matches("[A-Za-z0-9_]+")) {
			return null;
		}
		return base + "_" + key;
	}

	/**
	 * The key of a group's tables: its number, or null when the number cannot name a table.
	 */
	public static String getGroupId(String groupNumber) {
		return tableName("Message", groupNumber) == null ? null : groupNumber;
	}

	public static String getMessageTableName(String groupNumber) {
		return tableName("Message", groupNumber);
	}

	public static String getReplyTableName(String groupNumber) {
		return tableName("Reply", groupNumber);
	}

	public static String getMsgMemberTableName(String groupNumber) {
		return tableName("MsgMember", groupNumber);
	}

	public static String getPraiseTableName(String groupNumber) {
		return tableName("Praise", groupNumber);
	}

	public static String getNotifyTableName(String groupNumber) {
		return tableName("Notify", groupNumber);
	}

	private static Uri uri(String path) {
		return Uri.parse(AUTHORITY_URI + path);
	}

	/** The messages of one group. */
	public static Uri getMessageUri(String groupNumber) {
		return uri("m/gno/" + groupNumber);
	}

	/** One message of a group, for observers of that message alone. */
	public static Uri getMessageItemUri(String groupNumber, String msgId) {
		return Uri.withAppendedPath(getMessageUri(groupNumber), msgId);
	}

	/** The replies of one group's messages. */
	public static Uri relatedUriOf(String groupNumber) {
		return uri("r/gno/" + groupNumber);
	}

	/** Replies (rId, mId = message id). */
	public static Uri getReplyUri() {
		return uri("r");
	}

	/** Attachments of messages (msgId). */
	public static Uri attachmentUri() {
		return uri("atta");
	}

	/** Who a message went to and what each did with it: read, liked, joined (mId, muId). */
	public static Uri memberUri() {
		return uri("mm");
	}

	/** Likes (mId = message id, muId = who liked). */
	public static Uri getLikeUri() {
		return uri("pr");
	}

	/** Notices about messages (the user's mentions and replies to them). */
	public static Uri getNotifyUri() {
		return uri("ntf");
	}

	/** Unread marks (msgId, gno, type, st 0 while unread). */
	public static Uri statusUri() {
		return uri("ur");
	}

	public static void notifyChange(Context context, Uri uri) {
		context.getContentResolver().notifyChange(uri, null);
	}

	/** Tells the observers of one message (its screen) that its replies or likes changed. */
	private static void notifyMessage(ContentResolver resolver, String groupNumber, Object msgId) {
		if (groupNumber != null && msgId != null) {
			resolver.notifyChange(getMessageItemUri(groupNumber, String.valueOf(msgId)), null);
		}
	}

	// ---------------------------------------------------------------- ids and types

	/**
	 * A new id, unique on this device: the current time in milliseconds, raised past the last one
	 * given.
	 */
	private static long nextId() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = LAST_ID.get();
			long next = Math.max(now, last + 1);
			if (LAST_ID.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	public static Long createMsgId() {
		return nextId();
	}

	public static String newMsgId() {
		return String.valueOf(nextId());
	}

	public static Long createParentId() {
		return nextId();
	}

	/**
	 * The reference a sent message or reply carries so that the server's copy can be matched with
	 * the local one.
	 */
	public static String generateRefId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Fills what every outgoing message carries: a reference, the creation time and this client's
	 * id, each only when not set yet.
	 */
	public static void prepareMessage(ChatMessage message) {
		if (message.getRefId() == null) {
			message.setRefId(generateRefId());
		}
		if (message.getCreateTime() == null) {
			message.setCreateTime(DateUtils.format(new Date()));
		}
		if (message.getFromClientId() == null) {
			message.setFromClientId(MGApp.getClientId());
		}
	}

	/** Types whose card leads with a title. */
	public static boolean isTitleType(String type) {
		return TITLE_TYPES.contains(type);
	}

	/** Types shown as an article: the card is the picture, the text is on the detail page. */
	public static boolean isDetailType(String type) {
		return DETAIL_TYPES.contains(type);
	}

	/** Types whose cards carry the like and reply bar. */
	public static boolean isInteractiveType(String type) {
		return INTERACTIVE_TYPES.contains(type);
	}

	/** Praise types, shown with the praised students in the header. */
	public static boolean isSpecialType(String type) {
		return SPECIAL_TYPES.contains(type);
	}

	/** Types that stay unread until the user opens them. */
	public static boolean isUnreadType(String type) {
		return UNREAD_TYPES.contains(type);
	}

	public static boolean supportsReply(String type) {
		return REPLY_TYPES.contains(type);
	}


	public static String appendUserId(String url, String userId) {
		if (url == null) {
			return null;
		}
		return url + (url.indexOf('?') < 0 ? '?' : '&') + "userId=" + userId;
	}

	// ---------------------------------------------------------------- local store

	private static long toMillis(String time) {
		Date date = DateUtils.parse(time);
		return date == null ? System.currentTimeMillis() : date.getTime();
	}

	private static String str(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	private static void putMessage(ContentValues values, ChatMessage m, String userId, String msgId, int localState) {
		values.put("userId", userId);
		values.put("msgId", msgId);
		values.put("pMsgId", str(m.getParentId()));
		values.put("gNo", m.getGroupId());
		values.put("gName", m.getGroupName());
		values.put("type", m.getType());
		values.put("cTime", String.valueOf(toMillis(m.getCreateTime())));
		values.put("mTime", String.valueOf(toMillis(m.getModifyTime())));
		values.put("status", m.getStatus());
		values.put("ls", localState);
		values.put("fuId", str(m.getFromUserId()));
		values.put("fun", m.getFromUserName());
		values.put("fua", m.getFromUserAvatar());
		values.put("fcId", m.getFromClientId());
		values.put("refId", m.getRefId());
		values.put("content", m.getContent());
		values.put("title", m.getTitle());
		values.put("ex", m.getExtension());
		values.put("et", m.getExtensionType());
		values.put("lc", m.getPraiseCount() == null ? 0 : m.getPraiseCount());
		values.put("rc", m.getReadCount() == null ? 0 : m.getReadCount());
		values.put("readed", m.getReaded() == null ? 0 : m.getReaded());
		values.put("shc", m.getShareCount() == null ? 0 : m.getShareCount());
		values.put("cCount", m.getCollectCount() == null ? 0 : m.getCollectCount());
		values.put("revC", m.getReviewCount() == null ? 0 : m.getReviewCount());
		values.put("cId", str(m.getCategoryId()));
		values.put("cName", m.getCategoryName());
		values.put("isP", m.getIsPrivate());
		values.put("isc", m.getIsComment());
		values.put("lv", m.getLevel());
		values.put("bh", m.getBusinessName());
		values.put("mType", m.getMsgType());
		values.put("rcm", m.getRecommend());
		values.put("nScore", str(m.getScore()));
		values.put("iss", m.getIsScore() == null ? 0 : m.getIsScore());
		values.put("nuIds", m.getNotify() == null ? null : JsonHelper.getGson().toJson(m.getNotify()));
		values.put("tags", m.getTagging() == null ? null : JsonHelper.getGson().toJson(m.getTagging()));
		// A message waiting to be sent keeps all of itself, so it can be sent again as it was.
		values.put("mJson", localState == STATE_SENT ? sentJson(m) : m.toJson());
	}

	/** The type's data (msgJson) kept for a sent message, with a sign-in's places ("positions"). */
	private static String sentJson(ChatMessage m) {
		if (m.getPositions() == null || m.getPositions().isEmpty()) {
			return m.getMsgJson();
		}
		JsonObject data = new JsonObject();
		try {
			if (m.getMsgJson() != null && JsonParser.parseString(m.getMsgJson()).isJsonObject()) {
				data = JsonParser.parseString(m.getMsgJson()).getAsJsonObject();
			}
		} catch (RuntimeException e) {
			// not JSON: only the places are kept
		}
		data.add("positions", JsonHelper.getGson().toJsonTree(m.getPositions()));
		return data.toString();
	}

	private static void putAttachment(ContentValues values, MediaFile f, String userId, String msgId) {
		values.put("userId", userId);
		values.put("msgId", msgId);
		values.put("aId", f.getFileId());
		values.put("type", f.getType());
		values.put("name", f.getFileName());
		values.put("size", f.getSize());
		values.put("rUri", f.getFileId() == null ? null : UrlBuilder.getFileUrl(f.getFileId()));
		values.put("dr", f.getDuration());
		values.put("desc", f.getDescription());
		values.put("ex", f.getExtension());
		values.put("cTime", f.getCreateTime());
	}

	private static void putReply(ContentValues values, ReplyItem r, String userId, String replyId, int localState) {
		values.put("userId", userId);
		values.put("rId", replyId);
		values.put("mId", str(r.getParentId()));
		values.put("gNo", r.getGroupId());
		values.put("fuId", str(r.getFromUserId()));
		// userName and avatar are the replier's name in the group, shown until the server names him.
		values.put("fun", r.getFromUserName() != null ? r.getFromUserName() : r.getUserName());
		values.put("fua", r.getFromUserAvatar() != null ? r.getFromUserAvatar() : r.getAvatar());
		values.put("fcId", r.getFromClientId());
		values.put("tuId", str(r.getToUserId()));
		values.put("tuName", r.getToUserName());
		values.put("content", r.getContent());
		values.put("cTime", String.valueOf(toMillis(r.getCreateTime())));
		values.put("mTime", String.valueOf(toMillis(r.getModifyTime())));
		values.put("refId", r.getRefId());
		values.put("status", r.getStatus());
		values.put("ls", localState);
		values.put("nuIds", r.getNotify() == null ? null : JsonHelper.getGson().toJson(r.getNotify()));
	}

	/**
	 * Stores messages from the server, replacing the stored copies (and the local ones they were
	 * sent from); a message with status "d" is removed. Null URIs mean the group's message table,
	 * the attachment, reply and unread tables. With markUnread, messages from others are marked
	 * unread; with replaceAll, a message's earlier attachments and replies are dropped first.
	 */
	public QueryResult saveMessages(List<ChatMessage> messages, String userId, Uri messageUri, Uri attachmentUri,
			Uri replyUri, Uri unreadUri, boolean keepLocal, boolean silent, boolean replaceAll, boolean markUnread,
			Object tag) {
		QueryResult result = new QueryResult();
		if (messages == null || messages.isEmpty()) {
			result.success = true;
			return result;
		}
		ContentResolver resolver = getContext().getContentResolver();
		Uri attachments = attachmentUri != null ? attachmentUri : attachmentUri();
		Uri replies = replyUri != null ? replyUri : getReplyUri();
		Uri unread = unreadUri != null ? unreadUri : statusUri();
		HashSet<Uri> changed = new HashSet<Uri>();
		ContentValues values = new ContentValues();
		try {
			for (ChatMessage m : messages) {
				if (m == null || m.getId() == null) {
					continue;
				}
				String msgId = String.valueOf(m.getId());
				String group = m.getGroupId();
				Uri target = messageUri != null ? messageUri : (group == null ? null : getMessageUri(group));
				if (target == null || (messageUri == null && getGroupId(group) == null)) {
					continue;
				}
				String[] args = {msgId, userId};
				resolver.delete(target, "msgId=? AND userId=?", args);
				if (!keepLocal && m.getRefId() != null) {
					resolver.delete(target, "refId=? AND userId=? AND ls!=?",
							new String[]{m.getRefId(), userId, String.valueOf(STATE_SENT)});
				}
				if (replaceAll) {
					resolver.delete(attachments, "msgId=? AND userId=?", args);
					resolver.delete(replies, "mId=? AND userId=?", args);
				}
				changed.add(target);
				changed.add(Uri.withAppendedPath(target, msgId));
				if (group != null) {
					// The message's observers hear of it whichever table (a list's) holds it.
					changed.add(getMessageItemUri(group, msgId));
				}
				if ("d".equals(m.getStatus())) {
					continue;
				}
				values.clear();
				putMessage(values, m, userId, msgId, STATE_SENT);
				resolver.insert(target, values);
				if (m.getMedias() != null) {
					for (MediaFile f : m.getMedias()) {
						if (f != null) {
							values.clear();
							putAttachment(values, f, userId, msgId);
							resolver.insert(attachments, values);
						}
					}
				}
				if (m.getReplys() != null) {
					for (ReplyItem r : m.getReplys()) {
						if (r != null && r.getId() != null) {
							values.clear();
							putReply(values, r, userId, String.valueOf(r.getId()), STATE_SENT);
							resolver.insert(replies, values);
						}
					}
				}
				if (m.getPraises() != null) {
					resolver.delete(getLikeUri(), "mId=? AND userId=?", args);
					for (Praise p : m.getPraises()) {
						if (p != null && p.getUserId() != null) {
							values.clear();
							values.put("userId", userId);
							values.put("mId", msgId);
							values.put("muId", String.valueOf(p.getUserId()));
							values.put("name", p.getName());
							values.put("avatar", p.getAvatar());
							resolver.insert(getLikeUri(), values);
						}
					}
				}
				if (m.getNotify() != null && m.getNotify().contains(userId)
						&& !String.valueOf(m.getFromUserId()).equals(userId)) {
					// A message that names the user is also one of the user's notices; one already
					// stored keeps whether it was read.
					values.clear();
					putMessage(values, m, userId, msgId, STATE_SENT);
					values.remove("readed");
					if (resolver.update(getNotifyUri(), values, "msgId=? AND userId=?", args) == 0) {
						resolver.insert(getNotifyUri(), values);
					}
					changed.add(getNotifyUri());
				}
				if (markUnread && !String.valueOf(m.getFromUserId()).equals(userId)) {
					values.clear();
					values.put("userId", userId);
					values.put("msgId", msgId);
					values.put("gno", group);
					values.put("type", m.getType());
					values.put("st", 0);
					resolver.insert(unread, values);
				}
			}
			result.success = true;
		} catch (RuntimeException e) {
			AppLogger.error("MessageService2", "saveMessages failed", e);
		}
		if (!silent) {
			for (Uri uri : changed) {
				resolver.notifyChange(uri, null);
			}
		}
		return result;
	}

	public QueryResult saveMessages(List<ChatMessage> messages, String userId) {
		return saveMessages(messages, userId, null, null, null, null, false, false, false, false, null);
	}

	/**
	 * Keeps a message until it is sent, with local state 1 in its group's table, and returns the
	 * stored record; null when the group cannot be stored.
	 */
	public AnswerRecord saveMessage(ChatMessage message, String userId) {
		return storePending(message, userId, new AnswerRecord());
	}

	public AnswerRecord save(ChatMessage message, String userId) {
		return saveMessage(message, userId);
	}

	public AnswerRecord insertMessage(ChatMessage message, String userId) {
		return saveMessage(message, userId);
	}

	protected final <T extends AnswerRecord> T storePending(ChatMessage message, String userId, T record) {
		String group = message.getGroupId();
		if (getGroupId(group) == null) {
			return null;
		}
		prepareMessage(message);
		String localId = message.getRefId();
		Uri uri = getMessageUri(group);
		ContentValues values = new ContentValues();
		putMessage(values, message, userId, localId, STATE_SENDING);
		values.put("ls", STATE_SENDING);
		ContentResolver resolver = getContext().getContentResolver();
		resolver.delete(uri, "msgId=? AND userId=?", new String[]{localId, userId});
		resolver.insert(uri, values);
		resolver.notifyChange(uri, null);
		PENDING_GROUPS.put(localId, group);
		return AnswerRecord.fill(getContext(), uri, "msgId=? AND userId=?", new String[]{localId, userId}, record);
	}

	/**
	 * The message stored under a local id, as it was saved for sending; null when it is gone.
	 */
	protected final ChatMessage loadPending(String group, String selection, String[] args) {
		Cursor c = null;
		try {
			c = getContext().getContentResolver().query(getMessageUri(group), new String[]{"mJson"}, selection, args, null);
			if (c == null || !c.moveToFirst() || c.getString(0) == null) {
				return null;
			}
			return ChatMessage.fromJsonString(c.getString(0));
		} finally {
			DbSqlUtils.closeCursor(c);
		}
	}

	protected final void setLocalState(String group, String localId, String userId, int state) {
		ContentValues values = new ContentValues();
		values.put("ls", state);
		Uri uri = getMessageUri(group);
		getContext().getContentResolver().update(uri, values, "msgId=? AND userId=?", new String[]{localId, userId});
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Replaces the text of a stored message with the file's contents (a web page saved for
	 * offline reading); false when the file cannot be read or the message is not stored.
	 */
	public static boolean updateMessage(Context context, String groupNumber, String msgId, String filePath) {
		if (getGroupId(groupNumber) == null || filePath == null) {
			return false;
		}
		String text;
		try {
			java.io.File file = new java.io.File(filePath);
			byte[] bytes = new byte[(int) file.length()];
			java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
			try {
				in.readFully(bytes);
			} finally {
				in.close();
			}
			text = new String(bytes, "UTF-8");
		} catch (java.io.IOException e) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("content", text);
		return context.getContentResolver().update(getMessageUri(groupNumber), values, "msgId=?",
				new String[]{msgId}) > 0;
	}

	/**
	 * Hides a message for good on this device: it is listed among the deleted ids of the user,
	 * which the message lists leave out. False when it was hidden already.
	 */
	public static boolean hideMessage(Context context, String groupNumber, String msgId, String userId) {
		Uri uri = uri("dmi");
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[]{"_id"}, "msgId=? AND userId=?",
					new String[]{msgId, userId}, null);
			if (c != null && c.getCount() > 0) {
				return false;
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		ContentValues values = new ContentValues();
		values.put("msgId", msgId);
		values.put("userId", userId);
		values.put("gNo", groupNumber);
		return context.getContentResolver().insert(uri, values) != null;
	}

	/**
	 * Whether a stored message is still only local (waiting or failed to send).
	 */
	public static boolean hasUnsynced(Context context, String groupNumber, String msgId, String userId) {
		if (getGroupId(groupNumber) == null) {
			return false;
		}
		return AnswerRecord.queryStatus(context, getMessageUri(groupNumber), msgId, userId) != STATE_SENT;
	}

	/**
	 * Whether a message should be fetched again from the server: it is stored, and was sent.
	 */
	public static boolean shouldSync(Context context, String groupNumber, String msgId, String userId) {
		return getGroupId(groupNumber) != null && msgId != null && !hasUnsynced(context, groupNumber, msgId, userId);
	}

	/**
	 * Whether a shown message came from the server and may be refreshed from it.
	 */
	public static boolean needsSync(CompactInfoSource message) {
		return message != null && message.getMsgId() != null && message.getSendStatus() == STATE_SENT;
	}

	/**
	 * Keeps a reply until it is sent, with local state 1, and returns its record.
	 */
	public static ReplyRecord saveReply(Context context, ReplyItem reply, String userId, Uri uri) {
		if (reply.getRefId() == null) {
			reply.setRefId(generateRefId());
		}
		ContentValues values = new ContentValues();
		putReply(values, reply, userId, reply.getRefId(), STATE_SENDING);
		Uri target = uri != null ? uri : getReplyUri();
		Uri row = context.getContentResolver().insert(target, values);
		context.getContentResolver().notifyChange(target, null);
		notifyMessage(context.getContentResolver(), reply.getGroupId(), reply.getParentId());
		return row == null ? null : new ReplyRecord(android.content.ContentUris.parseId(row));
	}

	public static void deleteLocalReply(Context context, Uri uri, String groupNumber, String replyId, String msgId,
			String userId) {
		context.getContentResolver().delete(uri != null ? uri : getReplyUri(), "rId=? AND mId=? AND userId=?",
				new String[]{replyId, msgId, userId});
		context.getContentResolver().notifyChange(getMessageUri(groupNumber), null);
		notifyMessage(context.getContentResolver(), groupNumber, msgId);
	}

	/**
	 * Marks the message of the given id as changed so its viewers reload it.
	 */
	public void updateOriginalMessage(String msgId, String groupNumber, String userId, ResponseListener listener) {
		refreshMessage(msgId, groupNumber, userId, listener);
	}

	// ---------------------------------------------------------------- requests

	private static String json(Object... keyValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				map.put((String) keyValues[i], keyValues[i + 1]);
			}
		}
		return JsonHelper.getGson().toJson(map);
	}

	private RequestHandle post(int code, String path, String body, Object data, ResponseListener listener,
			Class<?> replyType) {
		return send(code, 1, UrlBuilder.buildUrl(path), body, data, new ListenerAdapter(this, listener), replyType);
	}

	/**
	 * Sends a message (code 1026). The server's copy replaces the local one waiting to be sent.
	 */
	public RequestHandle sendMessage(ChatMessage message, String userId, ResponseListener listener) {
		prepareMessage(message);
		return post(1026, "/rest/message/send.json", message.toJson(), new MessageQuery(message.getGroupId(), userId, null,
				message.getRefId()), listener, MessageListResponse.class);
	}

	public RequestHandle sendMessage(ChatMessage message, String userId, int apiType, ResponseListener listener, Uri uri) {
		prepareMessage(message);
		return post(1026, "/rest/message/send.json", message.toJson(), new MessageQuery(message.getGroupId(), userId, uri,
				message.getRefId()), listener, MessageListResponse.class);
	}

	/**
	 * Sends another kind of submission (e.g. a recitation) as JSON (code 1026).
	 */
	public RequestHandle sendMessage(Object submission, String userId, ResponseListener listener) {
		return post(1026, "/rest/message/send.json", JsonHelper.getGson().toJson(submission),
				new MessageQuery(null, userId, null, null), listener, MessageListResponse.class);
	}

	public RequestHandle publishMessage(ChatMessage message, String userId, ResponseListener listener) {
		return sendMessage(message, userId, listener);
	}

	/** Fetches one message again and stores it (code 1032). */
	public RequestHandle loadMessage(String msgId, String groupNumber, String userId, ResponseListener listener) {
		return send(1032, 0, UrlBuilder.formatUrl("/rest/message/detail/%1$s.json?userId=%2$s", msgId, userId), null,
				new MessageQuery(groupNumber, userId, null, null), new ListenerAdapter(this, listener),
				MessageListResponse.class);
	}

	public RequestHandle refreshMessage(String msgId, String groupNumber, String userId, ResponseListener listener) {
		return loadMessage(msgId, groupNumber, userId, listener);
	}

	/** Fetches the given messages and stores them in uri (or their group's table). */
	public RequestHandle syncMessages(String groupNumber, String[] msgIds, String userId, int source, Uri uri,
			ResponseListener listener) {
		return post(1030, "/rest/message/query/ids.json", json("userId", userId, "groupId", groupNumber, "ids", msgIds,
				"source", source), new MessageQuery(groupNumber, userId, uri, null), listener, MessageListResponse.class);
	}

	/**
	 * Searches messages (code 1024); the header carries the search's sequence number and the found
	 * messages are stored in uri, where the search screen lists them.
	 */
	public RequestHandle search(ChatMessage query, String userId, int seq, int source, Uri uri, ResponseListener listener) {
		CountResponse data = new CountResponse(seq);
		data.query = new MessageQuery(query.getGroupId(), userId, uri, null);
		return post(1024, "/rest/message/search.json?userId=" + userId + "&source=" + source, query.toJson(), data,
				listener, MessageListResponse.class);
	}

	/** Counts the messages of a group tagged with a topic (code 1048). */
	public RequestHandle requestTagCount(String userId, String groupId, String tag, ResponseListener listener) {
		return send(1048, 0, UrlBuilder.formatUrl("/rest/message/tag/count.json?userId=%1$s&groupId=%2$s&tag=%3$s",
				userId, groupId, tag), null, tag, listener, CountResult.class);
	}

	/**
	 * Asks for the report on a group's messages of one type (code 1045); the reply's ts is the message the
	 * report page "/rest/message/report" shows.
	 */
	public RequestHandle requestReport(String groupId, String type, String userId, ResponseListener listener) {
		return post(1045, "/rest/message/report.json", json("groupId", groupId, "type", type, "userId", userId), null,
				listener, SyncRequest.class);
	}

	/** The groups with news since ts (code 1031); the reply carries the next ts. */
	public RequestHandle fetchNotifyGroups(long ts, String userId, ResponseListener listener) {
		return send(1031, 0, UrlBuilder.formatUrl("/rest/message/notify/groups.json?userId=%1$s&ts=%2$d", userId, ts),
				null, ts, listener, MessageListResponse2.class);
	}

	/** A page of a group's pictures older than time, or the newest with time 0 (code 1025). */
	public RequestHandle loadGroupImages(String groupId, String groupNumber, long time, ResponseListener listener) {
		return send(1025, 0, UrlBuilder.formatUrl("/rest/message/query/images/%1$s.json?time=%2$d", groupNumber, time),
				null, new PageParams(time), listener, MediaResp.class);
	}

	/** Sends a reply (code 1029); the stored local reply is replaced by the server's. */
	public RequestHandle sendReply(ReplyItem reply, String userId, ResponseListener listener) {
		if (reply.getRefId() == null) {
			reply.setRefId(generateRefId());
		}
		return post(1029, "/rest/message/reply.json", JsonHelper.getGson().toJson(reply),
				new MessageQuery(reply.getGroupId(), userId, null, reply.getRefId()), listener, ReplyListResponse.class);
	}

	/** A page of ten replies after startId, 0 for the first (code 1046). */
	public RequestHandle loadReplies(String msgId, String userId, long startId, ResponseListener listener) {
		return send(1046, 0, UrlBuilder.formatUrl("/rest/message/reply/list/%1$s.json?startId=%2$d&size=10", msgId,
				startId), null, new RequestParams(startId), listener, ReplyListResponse.class);
	}

	/** Deletes a reply on the server and here (code 1033). */
	public RequestHandle deleteReply(String replyId, String groupNumber, String msgId, String userId,
			ResponseListener listener) {
		return deleteReply(getReplyUri(), replyId, groupNumber, msgId, userId, listener);
	}

	public RequestHandle deleteReply(Uri uri, String replyId, String groupNumber, String msgId, String userId,
			ResponseListener listener) {
		deleteLocalReply(getContext(), uri, groupNumber, replyId, msgId, userId);
		return post(1033, "/rest/message/reply/delete.json", json("id", replyId, "msgId", msgId, "userId", userId),
				replyId, listener, ReplyListResponse.class);
	}

	/** A reply still being sent: removed here, and on the server should it have arrived. */
	public RequestHandle deleteSendingReply(Uri uri, String replyId, String groupNumber, String msgId, String userId,
			ResponseListener listener) {
		return deleteReply(uri, replyId, groupNumber, msgId, userId, listener);
	}

	/** Deletes a message on the server and here. */
	public RequestHandle deleteMessage(Uri uri, String groupNumber, String msgId, String userId, int apiType) {
		AnswerRecord.deleteLocal(getContext(), uri != null ? uri : getMessageUri(groupNumber), msgId, userId);
		notifyChange(getContext(), getMessageUri(groupNumber));
		return post(1060, "/rest/message/delete.json", json("msgId", msgId, "userId", userId, "apiType", apiType),
				msgId, null, AvatarUploadResponse.class);
	}

	/** Deletes one of the user's resources (code 1053). */
	public RequestHandle deleteMessage(String userId, String resourceId, ResponseListener listener) {
		return post(1053, "/rest/resource/delete.json", json("userId", userId, "id", resourceId), resourceId, listener,
				MessageListResponse.class);
	}

	/** A page of resources (code 1052); the query is the request's JSON. */
	public RequestHandle loadResources(String userId, String query, ResponseListener listener) {
		return send(1052, 1, UrlBuilder.formatUrl("/rest/resource/query/list.json?userId=%1$s", userId), query, null,
				listener, MessageListResponse.class);
	}

	/** Shares a resource into a group (code 1051). */
	public RequestHandle shareResource(String userId, String groupNumber, String request, ResponseListener listener) {
		return send(1051, 1, UrlBuilder.formatUrl("/rest/resource/share.json?userId=%1$s&groupId=%2$s", userId,
				groupNumber), request, groupNumber, listener, MessageListResponse.class);
	}

	/** Publishes a resource to the library (code 1055). */
	public RequestHandle submitResource(String userId, String request, ResponseListener listener) {
		return send(1055, 1, UrlBuilder.formatUrl("/rest/resource/submit.json?userId=%1$s", userId), request, null,
				listener, AvatarUploadResponse.class);
	}

	/** The share address of a message (code 1032, the message with its address). */
	public RequestHandle requestShareUrl(ChatMessage message, String userId, int apiType, Uri uri,
			ResponseListener listener) {
		return post(1032, "/rest/message/share/url.json", message.toJson(), new MessageQuery(message.getGroupId(), userId,
				uri, null), listener, MessageListResponse.class);
	}

	/** Shares a message into other groups (code 1041). */
	public RequestHandle shareMessage(ChatMessage message, String userId, int apiType, Uri uri,
			ResponseListener listener) {
		prepareMessage(message);
		return post(1041, "/rest/message/share.json", message.toJson(), null, listener, MessageListResponse.class);
	}

	/**
	 * Recommends a message to a target: type "1" the group's smart screen, "2" a school column
	 * (code 1041).
	 */
	public RequestHandle recommendToScreen(String groupId, String msgId, String type, Long targetId,
			ResponseListener listener) {
		return post(1041, "/rest/message/recommend.json", json("groupId", groupId, "msgId", msgId, "type", type,
				"targetId", targetId), msgId, listener, MessageListResponse.class);
	}

	public RequestHandle sendRecommend(String groupId, String msgId, String type, Long targetId,
			ResponseListener listener) {
		return recommendToScreen(groupId, msgId, type, targetId, listener);
	}

	/** Accepts or refuses a recommendation (code 1041); the message's recommend state follows. */
	public RequestHandle reviewRecommend(String msgId, String groupId, String type, String status, int apiType,
			String userId, Uri uri, ResponseListener listener) {
		if (uri != null) {
			HashMap<String, String> recommend = new HashMap<String, String>();
			recommend.put("type", type);
			recommend.put("status", status);
			ContentValues values = new ContentValues();
			values.put("rcm", JsonHelper.getGson().toJson(recommend));
			getContext().getContentResolver().update(uri, values, "msgId=? AND userId=?", new String[]{msgId, userId});
		}
		return post(1041, "/rest/message/recommend/review.json", json("msgId", msgId, "groupId", groupId, "type", type,
				"status", status, "userId", userId), msgId, listener, MessageListResponse.class);
	}

	/**
	 * Likes or unlikes a message at once here, then tells the server; the result says which.
	 */
	public RequestResult toggleLike(String msgId, String groupNumber, String userId, int apiType, Uri uri,
			ResponseListener listener) {
		ContentResolver resolver = getContext().getContentResolver();
		String[] args = {msgId, userId};
		boolean liked = resolver.delete(getLikeUri(), "mId=? AND muId=?", args) == 0;
		if (liked) {
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("mId", msgId);
			values.put("muId", userId);
			DbSqlUtils.GroupMember me = DbSqlUtils.GroupMember.query(getContext(), groupNumber, userId, userId);
			values.put("name", me != null ? me.getName() : null);
			values.put("cTime", String.valueOf(System.currentTimeMillis()));
			resolver.insert(getLikeUri(), values);
		}
		Uri messages = uri != null ? uri : getMessageUri(groupNumber);
		Cursor c = null;
		int count = 0;
		try {
			c = resolver.query(messages, new String[]{"lc"}, "msgId=? AND userId=?", args, null);
			if (c != null && c.moveToFirst()) {
				count = Math.max(0, c.getInt(0) + (liked ? 1 : -1));
				ContentValues values = new ContentValues();
				values.put("lc", count);
				resolver.update(messages, values, "msgId=? AND userId=?", args);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		resolver.notifyChange(messages, null);
		notifyMessage(resolver, groupNumber, msgId);
		post(1034, "/rest/message/like.json", json("msgId", msgId, "userId", userId, "like", liked ? 1 : 0), msgId,
				listener, AvatarUploadResponse.class);
		return new LikeResult(liked);
	}

	public LikeResult like(String msgId, String groupNumber, String userId, int apiType, Uri uri,
			ResponseListener listener) {
		return (LikeResult) toggleLike(msgId, groupNumber, userId, apiType, uri, listener);
	}

	/** Marks messages read, here at once and then on the server. */
	public RequestHandle markRead(String groupNumber, String[] msgIds, String userId, int apiType, Uri uri,
			ResponseListener listener) {
		ContentValues values = new ContentValues();
		values.put("st", 1);
		for (String id : msgIds) {
			getContext().getContentResolver().update(statusUri(), values, "msgId=? AND userId=?", new String[]{id, userId});
		}
		if (uri != null) {
			ContentValues read = new ContentValues();
			read.put("readed", 1);
			for (String id : msgIds) {
				getContext().getContentResolver().update(uri, read, "msgId=? AND userId=?", new String[]{id, userId});
			}
		}
		notifyChange(getContext(), statusUri());
		return post(1035, "/rest/message/read.json", json("groupId", groupNumber, "ids", msgIds, "userId", userId),
				msgIds, listener, AvatarUploadResponse.class);
	}

	public RequestHandle markMessageRead(String msgId, String groupNumber, String userId, ResponseListener listener) {
		return markRead(groupNumber, new String[]{msgId}, userId, 0, getMessageUri(groupNumber), listener);
	}

	/** Who has read a message since ts (code 1036). */
	public RequestHandle syncReadState(String msgId, String userId, long ts, ResponseListener listener) {
		return send(1036, 0, UrlBuilder.formatUrl("/rest/message/read/state/%1$s.json?userId=%2$s&ts=%3$d", msgId, userId,
				ts), null, msgId, listener, ReadStatusResponse.class);
	}

	/** Confirms receipt of messages (code 1038). */
	public RequestHandle confirmMessages(String groupNumber, String[] msgIds, String userId, int apiType, Uri uri,
			ResponseListener listener) {
		return post(1038, "/rest/message/confirm.json", json("groupId", groupNumber, "ids", msgIds, "userId", userId),
				msgIds, listener, AvatarUploadResponse.class);
	}

	/** Joins (1) or leaves (0) what a message invites to, e.g. a sign-up (code 1058). */
	public RequestHandle updateJoinState(String groupNumber, String msgId, String userId, int state, int apiType, Uri uri,
			ResponseListener listener) {
		return post(1058, "/rest/message/join.json", json("groupId", groupNumber, "msgId", msgId, "userId", userId,
				"state", state), msgId, listener, AvatarUploadResponse.class);
	}

	/**
	 * As updateJoinState for the first message, with the state as text ("1" joins).
	 */
	public RequestHandle updateJoinStatus(String groupNumber, String[] msgIds, String userId, int apiType, Uri uri,
			String state, ResponseListener listener) {
		return updateJoinState(groupNumber, msgIds[0], userId, "1".equals(state) ? 1 : 0, apiType, uri, listener);
	}

	/** Sets a state flag of a message for the user, such as done (code 1059). */
	public RequestHandle toggleMessageState(String groupNumber, String msgId, String userId, int flag, int apiType,
			Uri uri, ResponseListener listener) {
		return post(1059, "/rest/message/state.json", json("groupId", groupNumber, "msgId", msgId, "userId", userId,
				"flag", flag), msgId, listener, AvatarUploadResponse.class);
	}

	/** Hands a message (a work item) on to a member (code 1043). */
	public RequestHandle assignMember(String groupNumber, String msgId, String userId, Long memberId, String memberName,
			int apiType, ResponseListener listener, Uri uri) {
		return post(1043, "/rest/message/assign.json", json("groupId", groupNumber, "msgId", msgId, "userId", userId,
				"memberId", memberId, "memberName", memberName), msgId, listener, AvatarUploadResponse.class);
	}

	/** Approves ("4") or refuses ("5") a request (code 1057). */
	public RequestHandle submitApproval(String groupNumber, String msgId, String userId, String status, String reason,
			int apiType, ResponseListener listener, Uri uri) {
		return post(1057, "/rest/message/approval.json", json("groupId", groupNumber, "msgId", msgId, "userId", userId,
				"status", status, "reason", reason), msgId, listener, AvatarUploadResponse.class);
	}

	/** The same decision as an audit step (code 1037). */
	public RequestHandle submitAudit(String groupNumber, String msgId, String userId, String status, String reason,
			int apiType, ResponseListener listener, Uri uri) {
		return post(1037, "/rest/message/approval.json", json("groupId", groupNumber, "msgId", msgId, "userId", userId,
				"status", status, "reason", reason), msgId, listener, AvatarUploadResponse.class);
	}

	/** Submits an approver's opinion on a request (code 1027). */
	public RequestHandle submitApproval(String groupNumber, String requestId, String userId,
			ApprovalResponse.Opinion opinion, int apiType, ResponseListener listener, Uri uri, String type) {
		return post(1027, "/rest/message/approval/opinion.json", json("groupId", groupNumber, "msgId", requestId,
				"userId", userId, "opinion", opinion, "type", type), requestId, listener, AvatarUploadResponse.class);
	}

	/** Submits an answer to a poll or question (code 1056). */
	public RequestHandle submitQuestionAnswer(String groupNumber, String msgId, String userId, Object answer, int apiType,
			ResponseListener listener, Uri uri, String type) {
		return post(1056, "/rest/message/answer.json", json("groupId", groupNumber, "msgId", msgId, "userId", userId,
				"answer", answer, "type", type), msgId, listener, AvatarUploadResponse.class);
	}

	/** Rates a message, to the address given or the default one (code 1039). */
	public RequestHandle submitScore(String msgId, String groupNumber, float score, String comment, String userId,
			String path, ResponseListener listener) {
		return post(1039, path != null ? path : "/rest/message/score.json", json("msgId", msgId, "groupId", groupNumber,
				"score", score, "comment", comment, "userId", userId), msgId, listener, AvatarUploadResponse.class);
	}

	/** Submits a grade sheet (code 1049); the sheet is JSON text. */
	public RequestHandle submitScores(String userId, String groupNumber, String scores, ResponseListener listener) {
		return send(1049, 1, UrlBuilder.formatUrl("/rest/message/scores.json?userId=%1$s&groupId=%2$s", userId,
				groupNumber), scores, groupNumber, listener, MessageListResponse.class);
	}

	/** Sends a greeting card with an optional blessing (code 1050). */
	public RequestHandle sendGreetingCard(String msgId, long cardId, String blessing, String contactId, String userId,
			int seq, ResponseListener listener) {
		return post(1050, "/rest/greeting/send.json", json("msgId", msgId, "cardId", cardId, "content", blessing,
				"contactId", contactId, "userId", userId), new CountResponse(seq), listener, GreetingCardResp.class);
	}

	/** The payment charge of an order (code 1054). */
	public RequestHandle getChargeInfo(long orderId, String channel, int seq, ResponseListener listener) {
		return post(1054, "/rest/greeting/charge.json", json("orderId", orderId, "channel", channel),
				new CountResponse(seq), listener, ChargeResp.class);
	}

	@Override
	public void handleResponse(TransportResponse response) {
		Object data = response.getHeader().getData();
		MessageQuery query = data instanceof MessageQuery ? (MessageQuery) data
				: data instanceof CountResponse ? ((CountResponse) data).query : null;
		switch (response.getHeader().getRequestType()) {
			case 1024:
			case 1026:
			case 1030:
			case 1032: {
				MessageListResponse reply = (MessageListResponse) response.getData();
				if (query == null || query.userId == null) {
					break;
				}
				if (reply != null && reply.getCode() == 1) {
					saveMessages(reply.getMessages(), query.userId, query.uri, null, null, null, false, false, true,
							false, null);
				} else if (query.localId != null && PENDING_GROUPS.containsKey(query.localId)) {
					setLocalState(PENDING_GROUPS.get(query.localId), query.localId, query.userId, STATE_FAILED);
				}
				if (query.localId != null) {
					PENDING_GROUPS.remove(query.localId);
				}
				break;
			}
			case 1029: {
				ReplyListResponse reply = (ReplyListResponse) response.getData();
				if (query == null || reply == null || reply.getCode() != 1 || reply.getReplies() == null) {
					break;
				}
				ContentResolver resolver = getContext().getContentResolver();
				ContentValues values = new ContentValues();
				for (ReplyItem r : reply.getReplies()) {
					if (r == null || r.getId() == null) {
						continue;
					}
					resolver.delete(getReplyUri(), "refId=? AND userId=?", new String[]{query.localId, query.userId});
					values.clear();
					putReply(values, r, query.userId, String.valueOf(r.getId()), STATE_SENT);
					resolver.insert(getReplyUri(), values);
					notifyMessage(resolver, query.groupNumber, r.getParentId());
				}
				resolver.notifyChange(getReplyUri(), null);
				break;
			}
		}
	}

	/** What a message request was about, read back when its reply is stored. */
	private static final class MessageQuery {

		final String groupNumber;
		final String userId;
		final Uri uri;
		final String localId;

		MessageQuery(String groupNumber, String userId, Uri uri, String localId) {
			this.groupNumber = groupNumber;
			this.userId = userId;
			this.uri = uri;
			this.localId = localId;
		}
	}

	/** The outcome of saveMessages. */
	public static final class QueryResult {

		boolean success;

		public boolean isSuccess() {
			return success;
		}
	}

	/** A request's sequence number, so a screen can drop replies to requests it has replaced. */
	public static final class CountResponse {

		private final int seq;
		MessageQuery query;

		public CountResponse(int seq) {
			this.seq = seq;
		}

		public int getSeq() {
			return seq;
		}
	}

	/** The time a page of pictures was asked from; 0 for the newest page. */
	public static final class PageParams {

		private final long time;

		PageParams(long time) {
			this.time = time;
		}

		public long getTime() {
			return time;
		}
	}

	/** The reply a page of replies starts after; 0 for the first page. */
	public static final class RequestParams {

		private final long startId;

		RequestParams(long startId) {
			this.startId = startId;
		}

		public long getStartId() {
			return startId;
		}
	}

	/** Whether a like toggle left the message liked. */
	public static class RequestResult {

		private final boolean selected;

		RequestResult(boolean selected) {
			this.selected = selected;
		}

		public boolean isSelected() {
			return selected;
		}
	}

	public static final class LikeResult extends RequestResult {

		LikeResult(boolean liked) {
			super(liked);
		}

		public boolean isLiked() {
			return isSelected();
		}
	}
}
