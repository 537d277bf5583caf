/*
 * Reads the non-deleted rows of the system message table for one user and one gNO value on the
 * loader's worker thread, mapping the eight projected columns of each row onto a SysMessageItem.
 * Every value, the times included, is read as a string. The loader observes the same URI it
 * queries, so any change there restarts the load.
 */
package cn.soldalix.groups.logic.list;

import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.SysMessageItem;
import cn.soldalix.groups.logic.database.DbTables;

import java.util.ArrayList;

/**
 * The system messages of one kind (kept in the gNO column) for the user, newest first; reloads
 * when system messages change.
 */
public final class MessageLoader extends AsyncDataLoader<ArrayList<SysMessageItem>> {

	private final String type;
	private final String userId;

	public MessageLoader(Context context, String type, String userId) {
		super(context);
		this.type = type;
		this.userId = userId;
		observe(DbTables.ExpireTable.contentUri);
	}

	@Override
	public ArrayList<SysMessageItem> loadInBackground() {
		ArrayList<SysMessageItem> items = new ArrayList<SysMessageItem>();
		Cursor c = null;
		try {
			// status IS NULL is needed because status!='d' is NULL, not true, for rows with no
			// status, and those rows would be dropped.
			c = getContext().getContentResolver().query(DbTables.ExpireTable.contentUri,
					new String[]{"msgId", "title", "content", "ex", "iAction", "sTime", "eTime", "cTime"},
					"userId=? AND gNO=? AND (status IS NULL OR status!='d')",
					new String[]{userId, type}, "cTime DESC");
			while (c != null && c.moveToNext()) {
				SysMessageItem item = new SysMessageItem();
				item.setMsgId(c.getString(0));
				item.setTitle(c.getString(1));
				item.setContent(c.getString(2));
				item.setExtension(c.getString(3));
				item.setAction(c.getString(4));
				item.setStartTime(c.getString(5));
				item.setEndTime(c.getString(6));
				item.setCreateTime(c.getString(7));
				items.add(item);
			}
		} finally {
			DbSqlUtils.closeCursor(c);
		}
		return items;
	}
}
