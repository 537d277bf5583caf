/*
 * Counts unread status rows per group for one user. Notice rows, of type "1", are kept in one map
 * and all other types in a second, both keyed by group number. Each call queries afresh and
 * returns new maps.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.database.DbSqlUtils;

import java.util.HashMap;

/**
 * Counts the user's unread marks per group: notices (type "1") apart from other messages.
 */
public final class UnreadCounter {

	private UnreadCounter() {
	}

	public static GroupUnreadResult query(Context context, String userId) {
		GroupUnreadResult result = new GroupUnreadResult();
		Cursor c = null;
		try {
			// Only rows with st=0 count. Two columns are read: gno at index 0 and type at index 1.
			c = context.getContentResolver().query(MessageService2.statusUri(), new String[]{"gno", "type"},
					"userId=? AND st=0", new String[]{userId}, null);
			while (c != null && c.moveToNext()) {
				// Rows of type "1" go to notifyCounts, and every other type, including null, goes
				// to counts.
				HashMap<String, Integer> target = "1".equals(c.getString(1)) ? result.notifyCounts : result.counts;
				Integer n = target.get(c.getString(0));
				// E.g. three rows of group g1 with types "1", "2" and "2" give notifyCounts {g1=1}
				// and counts {g1=2}.
				target.put(c.getString(0), n == null ? 1 : n + 1);
			}
		} finally {
			// The cursor is closed even when the query or a read throws.
			DbSqlUtils.closeCursor(c);
		}
		return result;
	}

	/** Unread counts by group number. */
	public static final class GroupUnreadResult {

		private final HashMap<String, Integer> counts = new HashMap<String, Integer>();
		private final HashMap<String, Integer> notifyCounts = new HashMap<String, Integer>();

		public HashMap<String, Integer> getCounts() {
			return counts;
		}

		public HashMap<String, Integer> getNotifyCounts() {
			return notifyCounts;
		}
	}
}
