/*
 * Loads the user's courses of one category and type from the content provider behind CourseLogic,
 * then fetches each course's attachment rows in a second pass. loadInBackground runs on the
 * loader's worker thread, and the base class reloads when CourseLogic.CONTENT_URI reports a
 * change. setMinTime only affects the next load, because the value is read when the query is
 * built. queryAttachments is shared with NotifyListLoader, which points it at another table.
 */
package cn.soldalix.groups.logic.list;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.CourseLogic;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;

import java.util.ArrayList;

/**
 * The courses of one category that CourseLogic stored, newest first, each with its attachments.
 * Only courses changed at or after the minimum time are read.
 */
public final class CourseLoader extends AsyncDataLoader<ArrayList<CourseLoader.CourseItem>> {

	private final String categoryId;
	private final int type;
	private final String userId;
	/**
	 * Defaults to 0, which with the CAST filter admits every row whose mTime is non-negative.
	 */
	private long minTime;

	public CourseLoader(Context context, String categoryId, int type, String userId) {
		super(context);
		this.categoryId = categoryId;
		this.type = type;
		this.userId = userId;
		observe(CourseLogic.CONTENT_URI);
	}

	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}

	@Override
	public ArrayList<CourseItem> loadInBackground() {
		ArrayList<CourseItem> items = new ArrayList<CourseItem>();
		Uri uri = CourseLogic.getCategoryUri(categoryId);
		Cursor c = null;
		try {
			// The CAST makes the time test numeric: an mTime of 900 stays below a minTime of 1000,
			// although "900" sorts after "1000" as text. The status IS NULL branch is needed
			// because status!='d' is NULL rather than true for rows with no status, so those rows
			// would otherwise be dropped.
			c = getContext().getContentResolver().query(uri,
					new String[]{"msgId", "name", "fuId", "fun", "sN", "score", "isc"},
					"userId=? AND type=? AND CAST(mTime AS INTEGER)>=? AND (status IS NULL OR status!='d')",
					new String[]{userId, String.valueOf(type), String.valueOf(minTime)}, "cTime DESC");
			// A null cursor from the resolver leaves the list empty.
			while (c != null && c.moveToNext()) {
				CourseItem item = new CourseItem();
				// The column indices follow the projection order, so reordering the projection
				// means changing these reads.
				item.id = c.getString(0);
				item.title = c.getString(1);
				item.creatorId = c.getString(2);
				item.fromName = c.getString(3);
				item.schoolName = c.getString(4);
				item.rating = c.getFloat(5);
				item.favorite = c.getInt(6);
				items.add(item);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		// Runs after the course cursor is closed, with one attachment query per course, so only
		// one cursor is open at a time.
		for (CourseItem item : items) {
			item.attachments = queryAttachments(getContext(), CourseLogic.ATTACHMENT_URI, item.id, userId);
		}
		return items;
	}

	/**
	 * The attachments of one message from an attachment table, in the order they were stored.
	 */
	static ArrayList<CourseAttachment> queryAttachments(Context context, Uri uri, String msgId, String userId) {
		ArrayList<CourseAttachment> list = new ArrayList<CourseAttachment>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri,
					new String[]{"aId", "lUri", "rUri", "name", "size", "ls", "dr", "wTime"},
					"msgId=? AND userId=?", new String[]{msgId, userId}, "_id ASC");
			while (c != null && c.moveToNext()) {
				CourseAttachment a = new CourseAttachment();
				// Indices 0 to 7 match the projection; the size stays text while dr and wTime are
				// read as longs.
				a.setAttachmentId(c.getString(0));
				a.setLocalUri(c.getString(1));
				a.setRemoteUri(c.getString(2));
				a.setFileName(c.getString(3));
				a.setFileSize(c.getString(4));
				a.setDownloadStatus(c.getInt(5));
				a.setDuration(c.getLong(6));
				a.setPlayed(c.getLong(7));
				list.add(a);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		return list;
	}

	/**
	 * One course row; an item with no id is a section header that carries only a title.
	 */
	public static final class CourseItem {

		private String id;
		private String title;
		private String creatorId;
		private String fromName;
		private String schoolName;
		private float rating;
		private int favorite;
		private ArrayList<CourseAttachment> attachments;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCreatorId() {
			return creatorId;
		}

		public String getFromName() {
			return fromName;
		}

		public String getSchoolName() {
			return schoolName;
		}

		public float getRating() {
			return rating;
		}

		/**
		 * 1 when the user collected the course.
		 */
		public int getFavorite() {
			return favorite;
		}

		public ArrayList<CourseAttachment> getAttachments() {
			return attachments;
		}
	}
}
