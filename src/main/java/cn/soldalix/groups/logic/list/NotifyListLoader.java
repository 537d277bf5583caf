/*
 * Loads one course category's notices for the user from the catalog URI with the category id
 * appended. After that cursor is closed, it fetches each notice's attachments from
 * DbTables.CardsProvider.otherUri through CourseLoader.queryAttachments. Reloads follow change
 * notifications on DbTables.CourseUris.contentUri, which is the URI the loader observes.
 * setLastTime takes effect on the next load; with the default 0, every non-deleted notice whose
 * cTime casts to a non-negative number is read.
 */
package cn.soldalix.groups.logic.list;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.database.DbTables;

import java.util.ArrayList;

/**
 * The notices of one college course category that NotifyManager stored, newest first, each with
 * its attachments. Only notices created at or after the last time are read.
 */
public final class NotifyListLoader extends AsyncDataLoader<ArrayList<NotifyListLoader.Item>> {

	private final String categoryId;
	private final String userId;
	private long lastTime;

	public NotifyListLoader(Context context, String categoryId, String userId) {
		super(context);
		this.categoryId = categoryId;
		this.userId = userId;
		observe(DbTables.CourseUris.contentUri);
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	@Override
	public ArrayList<Item> loadInBackground() {
		ArrayList<Item> items = new ArrayList<Item>();
		// For example, category id 12 yields the catalog URI with a trailing /12 path segment.
		Uri uri = Uri.withAppendedPath(DbTables.CourseCatalogUris.catalogUri, categoryId);
		Cursor c = null;
		try {
			// CAST compares cTime as a number, not as text, and rows with a NULL status are kept
			// explicitly, because status!='d' alone would drop them.
			c = getContext().getContentResolver().query(uri,
					new String[]{"msgId", "type", "name", "ia", "score", "tScore"},
					"userId=? AND CAST(cTime AS INTEGER)>=? AND (status IS NULL OR status!='d')",
					new String[]{userId, String.valueOf(lastTime)}, "cTime DESC");
			while (c != null && c.moveToNext()) {
				Item item = new Item();
				// The indices follow the projection order; ia, score and tScore feed answered,
				// rightCount and totalCount.
				item.id = c.getString(0);
				item.type = c.getInt(1);
				item.title = c.getString(2);
				item.answered = c.getInt(3);
				item.rightCount = c.getInt(4);
				item.totalCount = c.getInt(5);
				items.add(item);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		// One attachment query per notice, issued only after the notice cursor is closed.
		for (Item item : items) {
			item.attachments = CourseLoader.queryAttachments(getContext(), DbTables.CardsProvider.otherUri, item.id, userId);
		}
		return items;
	}

	/**
	 * One notice: a course note or, with type 1013, an exercise with the user's answer count.
	 */
	public static final class Item {

		private String id;
		private int type;
		private String title;
		private int answered;
		private int rightCount;
		private int totalCount;
		private ArrayList<CourseAttachment> attachments;

		public String getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * 1 once the user answered the exercise.
		 */
		public int getAnswered() {
			return answered;
		}

		public int getRightCount() {
			return rightCount;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public ArrayList<CourseAttachment> getAttachments() {
			return attachments;
		}
	}
}
