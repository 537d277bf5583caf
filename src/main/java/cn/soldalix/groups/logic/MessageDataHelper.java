package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.content.FileInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.model.CompactInfoSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fills a list of loaded messages with what is stored beside them: files, replies, likes, times,
 * places and counts. Each method reads the rows of the given message ids (or of every message in
 * the list) for the user and sets them on the matching entries in place; a listener, when given,
 * hears of each message filled.
 */
public class MessageDataHelper {

	private static final Uri TIME_URI = Uri.parse("content://cn.soldalix.hn.yhqjyj/mti");
	private static final Uri POSITION_URI = Uri.parse("content://cn.soldalix.hn.yhqjyj/mp");
	/** Ids per file query: SQLite binds at most 999 arguments by default, one of them the user. */
	private static final int IDS_PER_QUERY = 998;

	/** Hears that a message's files were filled. */
	public interface CardListener {
		void onCardsLoaded(CompactInfoSource message);
	}

	/** Hears that a message's replies were filled. */
	public interface ReplyListener {
		void onRepliesLoaded(CompactInfoSource message);
	}

	/** Hears that a message's times or places were filled. */
	public interface DetailListener {
		void onDetailsLoaded(CompactInfoSource message);
	}

	protected MessageDataHelper() {
	}

	private static HashMap<String, CompactInfoSource> byId(List<CompactInfoSource> list) {
		HashMap<String, CompactInfoSource> map = new HashMap<String, CompactInfoSource>();
		for (CompactInfoSource s : list) {
			if (s != null && s.getMsgId() != null && !map.containsKey(s.getMsgId())) {
				map.put(s.getMsgId(), s);
			}
		}
		return map;
	}

	private static String[] ids(List<CompactInfoSource> list) {
		return byId(list).keySet().toArray(new String[0]);
	}

	/**
	 * "column IN (?,...) AND userId=?" with its arguments: the ids, then the user.
	 */
	private static Cursor query(Context context, Uri uri, String[] projection, String idColumn, String[] ids,
			String userId, String extra, String order) {
		if (ids == null || ids.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder(idColumn);
		DbSqlUtils.appendInClause(ids.length, sb);
		sb.append(" AND userId=?");
		if (extra != null) {
			sb.append(" AND ").append(extra);
		}
		String[] args = new String[ids.length + 1];
		System.arraycopy(ids, 0, args, 0, ids.length);
		args[ids.length] = userId;
		return context.getContentResolver().query(uri, projection, sb.toString(), args, order);
	}

	/**
	 * The replies of the messages, oldest first (only the newest three with latestOnly), each with
	 * the files stored under its reply id.
	 */
	public static void loadReplies(Context context, Uri uri, String[] msgIds, String userId, boolean latestOnly,
			ArrayList<CompactInfoSource> list, ReplyListener listener) {
		HashMap<String, CompactInfoSource> messages = byId(list);
		HashMap<String, ArrayList<CompactInfoSource.Reply>> replies = new HashMap<String, ArrayList<CompactInfoSource.Reply>>();
		ArrayList<String> replyIds = new ArrayList<String>();
		Cursor c = null;
		try {
			c = query(context, uri, new String[]{"rId", "mId", "fuId", "fun", "fua", "tuId", "tuName", "content", "cTime"},
					"mId", msgIds, userId, "(status IS NULL OR status!='d')", "CAST(cTime AS INTEGER) ASC");
			while (c != null && c.moveToNext()) {
				CompactInfoSource.Reply r = new CompactInfoSource.Reply();
				r.setId(c.getString(0));
				r.setParentId(c.getString(1));
				r.setUserId(c.getString(2));
				r.setUserName(c.getString(3));
				r.setAvatar(c.getString(4));
				r.setToUserId(c.getString(5));
				r.setToUserName(c.getString(6));
				r.setContent(c.getString(7));
				r.setCreateTime(c.getLong(8));
				ArrayList<CompactInfoSource.Reply> l = replies.get(r.getParentId());
				if (l == null) {
					l = new ArrayList<CompactInfoSource.Reply>();
					replies.put(r.getParentId(), l);
				}
				l.add(r);
				replyIds.add(r.getId());
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		HashMap<String, ArrayList<FileInfo.Item>> files = new HashMap<String, ArrayList<FileInfo.Item>>();
		for (int i = 0; i < replyIds.size(); i += IDS_PER_QUERY) {
			files.putAll(loadFiles(context, MessageService2.attachmentUri(),
					replyIds.subList(i, Math.min(i + IDS_PER_QUERY, replyIds.size())).toArray(new String[0]), userId));
		}
		for (ArrayList<CompactInfoSource.Reply> l : replies.values()) {
			for (CompactInfoSource.Reply r : l) {
				ArrayList<FileInfo.Item> f = files.get(r.getId());
				r.setAttachments(f == null ? null : new ArrayList<CourseAttachment>(f));
			}
		}
		for (String id : msgIds) {
			CompactInfoSource m = messages.get(id);
			if (m == null) {
				continue;
			}
			ArrayList<CompactInfoSource.Reply> l = replies.get(id);
			if (l != null && latestOnly && l.size() > 3) {
				l = new ArrayList<CompactInfoSource.Reply>(l.subList(l.size() - 3, l.size()));
			}
			m.setReplies(l);
			m.setReplyCount(replies.get(id) == null ? 0 : replies.get(id).size());
			if (listener != null) {
				listener.onRepliesLoaded(m);
			}
		}
	}

	/**
	 * The stored files of the given owners (message or reply ids), by owner.
	 */
	static HashMap<String, ArrayList<FileInfo.Item>> loadFiles(Context context, Uri uri, String[] ownerIds,
			String userId) {
		HashMap<String, ArrayList<FileInfo.Item>> files = new HashMap<String, ArrayList<FileInfo.Item>>();
		Cursor c = null;
		try {
			c = query(context, uri, new String[]{"msgId", "aId", "type", "name", "size", "lUri", "rUri", "ls", "dr",
					"wTime", "desc"}, "msgId", ownerIds, userId, null, "_id ASC");
			while (c != null && c.moveToNext()) {
				FileInfo.Item a = new FileInfo.Item();
				a.setMsgId(c.getString(0));
				a.setAttachmentId(c.getString(1));
				a.setType(c.getString(2));
				a.setFileName(c.getString(3));
				a.setFileSize(c.getString(4));
				a.setLocalUri(c.getString(5));
				a.setRemoteUri(c.getString(6));
				a.setDownloadStatus(c.getInt(7));
				a.setDuration(c.getLong(8));
				a.setPlayed(c.getLong(9));
				ArrayList<FileInfo.Item> l = files.get(a.getMsgId());
				if (l == null) {
					l = new ArrayList<FileInfo.Item>();
					files.put(a.getMsgId(), l);
				}
				l.add(a);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		return files;
	}

	/**
	 * The files of the messages: all of them, and apart the pictures and the recordings.
	 */
	public static void loadCards(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list, CardListener listener) {
		HashMap<String, CompactInfoSource> messages = byId(list);
		HashMap<String, ArrayList<FileInfo.Item>> files = loadFiles(context, uri, msgIds, userId);
		for (String id : msgIds) {
			CompactInfoSource m = messages.get(id);
			if (m == null) {
				continue;
			}
			ArrayList<FileInfo.Item> all = files.get(id);
			ArrayList<FileInfo.Item> images = new ArrayList<FileInfo.Item>();
			ArrayList<FileInfo.Item> audios = new ArrayList<FileInfo.Item>();
			if (all != null) {
				for (FileInfo.Item f : all) {
					if ("photo".equals(f.getType())) {
						images.add(f);
					} else if ("audio".equals(f.getType())) {
						audios.add(f);
					}
				}
			}
			m.setAttachments(all);
			m.setImages(images);
			m.setAudios(audios);
			if (listener != null) {
				listener.onCardsLoaded(m);
			}
		}
	}

	/**
	 * The time slots of the messages (and of the extra ids) from the meeting times table.
	 */
	public static void loadDetails(Context context, Uri uri, String userId, ArrayList<CompactInfoSource> list,
			boolean withExtras, DetailListener listener, ArrayList<String> extraIds) {
		HashMap<String, CompactInfoSource> messages = byId(list);
		ArrayList<String> ids = new ArrayList<String>(messages.keySet());
		if (extraIds != null) {
			ids.addAll(extraIds);
		}
		HashMap<String, ArrayList<CompactInfoSource.Meeting>> times = new HashMap<String, ArrayList<CompactInfoSource.Meeting>>();
		Cursor c = null;
		try {
			c = query(context, TIME_URI, new String[]{"msgId", "timeId", "title", "time", "type", "status"}, "msgId",
					ids.toArray(new String[0]), userId, null, "timestamp ASC");
			while (c != null && c.moveToNext()) {
				CompactInfoSource.Meeting t = new CompactInfoSource.Meeting();
				t.setId(c.getString(1));
				t.setTitle(c.getString(2));
				t.setTime(c.getString(3));
				t.setType(c.getString(4));
				t.setStatus(c.getString(5));
				ArrayList<CompactInfoSource.Meeting> l = times.get(c.getString(0));
				if (l == null) {
					l = new ArrayList<CompactInfoSource.Meeting>();
					times.put(c.getString(0), l);
				}
				l.add(t);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		for (CompactInfoSource m : messages.values()) {
			m.setMeetings(times.get(m.getMsgId()));
			if (listener != null) {
				listener.onDetailsLoaded(m);
			}
		}
	}

	/**
	 * Who liked the messages, from the like table.
	 */
	public static void loadForwards(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		HashMap<String, CompactInfoSource> messages = byId(list);
		HashMap<String, ArrayList<CompactInfoSource.Praise>> likes = new HashMap<String, ArrayList<CompactInfoSource.Praise>>();
		Cursor c = null;
		try {
			c = query(context, uri, new String[]{"mId", "muId", "name"}, "mId", msgIds, userId, null, "_id ASC");
			while (c != null && c.moveToNext()) {
				CompactInfoSource.Praise p = new CompactInfoSource.Praise();
				p.setUserId(c.getString(1));
				p.setUserName(c.getString(2));
				ArrayList<CompactInfoSource.Praise> l = likes.get(c.getString(0));
				if (l == null) {
					l = new ArrayList<CompactInfoSource.Praise>();
					likes.put(c.getString(0), l);
				}
				l.add(p);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		for (String id : msgIds) {
			CompactInfoSource m = messages.get(id);
			if (m != null) {
				m.setPraises(likes.get(id));
			}
		}
	}

	/**
	 * The places of the messages, from the positions table.
	 */
	public static void loadQuotes(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list, DetailListener listener) {
		HashMap<String, CompactInfoSource> messages = byId(list);
		HashMap<String, ArrayList<CompactInfoSource.Position>> places = new HashMap<String, ArrayList<CompactInfoSource.Position>>();
		Cursor c = null;
		try {
			c = query(context, POSITION_URI, new String[]{"msgId", "name", "lat", "lon"}, "msgId", msgIds, userId,
					"(status IS NULL OR status!='d')", "_id ASC");
			while (c != null && c.moveToNext()) {
				CompactInfoSource.Position p = new CompactInfoSource.Position();
				p.setName(c.getString(1));
				p.setLatitude(c.getString(2));
				p.setLongitude(c.getString(3));
				ArrayList<CompactInfoSource.Position> l = places.get(c.getString(0));
				if (l == null) {
					l = new ArrayList<CompactInfoSource.Position>();
					places.put(c.getString(0), l);
				}
				l.add(p);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		for (String id : msgIds) {
			CompactInfoSource m = messages.get(id);
			if (m != null) {
				m.setPositions(places.get(id));
				if (listener != null) {
					listener.onDetailsLoaded(m);
				}
			}
		}
	}

	/**
	 * How many rows of the given table name each message: its reply count.
	 */
	public static void loadReplyContents(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		HashMap<String, CompactInfoSource> messages = byId(list);
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		Cursor c = null;
		try {
			c = query(context, uri, new String[]{"msgId"}, "msgId", msgIds, userId, null, null);
			while (c != null && c.moveToNext()) {
				Integer n = counts.get(c.getString(0));
				counts.put(c.getString(0), n == null ? 1 : n + 1);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		for (String id : msgIds) {
			CompactInfoSource m = messages.get(id);
			if (m != null && counts.containsKey(id)) {
				m.setReplyCount(counts.get(id));
			}
		}
	}

	/**
	 * Whether the user has read each message: unread while a mark with state 0 is stored.
	 */
	public static void loadReadStates(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		HashMap<String, CompactInfoSource> messages = byId(list);
		for (String id : msgIds) {
			CompactInfoSource m = messages.get(id);
			if (m != null) {
				m.setReaded(1);
			}
		}
		Cursor c = null;
		try {
			c = query(context, MessageService2.statusUri(), new String[]{"msgId"}, "msgId", msgIds, userId, "st=0", null);
			while (c != null && c.moveToNext()) {
				CompactInfoSource m = messages.get(c.getString(0));
				if (m != null) {
					m.setReaded(0);
				}
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
	}

	/**
	 * Messages with a notice the user has not read (readed 0 in the notice table) are marked
	 * unread.
	 */
	static void loadUnreadNotices(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		HashMap<String, CompactInfoSource> messages = byId(list);
		Cursor c = null;
		try {
			c = query(context, uri, new String[]{"msgId"}, "msgId", msgIds, userId, "readed=0", null);
			while (c != null && c.moveToNext()) {
				CompactInfoSource m = messages.get(c.getString(0));
				if (m != null) {
					m.setReaded(0);
				}
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
	}

	/**
	 * The entries of week plans (1034) and reports (1031): how many messages of the group table
	 * belong to each, as its reply count.
	 */
	public static void loadType1034Details(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		HashMap<String, CompactInfoSource> messages = byId(list);
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		Cursor c = null;
		try {
			c = query(context, uri, new String[]{"pMsgId"}, "pMsgId", msgIds, userId, null, null);
			while (c != null && c.moveToNext()) {
				Integer n = counts.get(c.getString(0));
				counts.put(c.getString(0), n == null ? 1 : n + 1);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		for (String id : msgIds) {
			CompactInfoSource m = messages.get(id);
			if (m != null) {
				m.setReplyCount(counts.containsKey(id) ? counts.get(id) : 0);
			}
		}
	}

	/**
	 * The time slots of live messages (1040).
	 */
	public static void loadType1040Details(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		ArrayList<CompactInfoSource> live = new ArrayList<CompactInfoSource>();
		HashMap<String, CompactInfoSource> messages = byId(list);
		for (String id : msgIds) {
			if (messages.containsKey(id)) {
				live.add(messages.get(id));
			}
		}
		loadDetails(context, uri, userId, live, false, null, null);
	}

	/**
	 * The text of live messages (1040) as the base message table keeps it, where the live
	 * broadcast updates it.
	 */
	public static void loadType1040Contents(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		HashMap<String, CompactInfoSource> messages = byId(list);
		Cursor c = null;
		try {
			c = query(context, uri, new String[]{"msgId", "content"}, "msgId", msgIds, userId, null, null);
			while (c != null && c.moveToNext()) {
				CompactInfoSource m = messages.get(c.getString(0));
				if (m != null && c.getString(1) != null) {
					m.setContent(c.getString(1));
				}
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
	}

	/**
	 * The ids of the messages in the list.
	 */
	static String[] idsOf(List<CompactInfoSource> list) {
		return ids(list);
	}
}
