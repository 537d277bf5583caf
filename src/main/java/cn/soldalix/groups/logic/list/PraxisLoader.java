/*
 * Fetches stored questions one id at a time, in the order of selectedIds. Ids with no row for the
 * user are skipped, so the result can be shorter than the id list, and an id that appears twice
 * yields two items.
 */
package cn.soldalix.groups.logic.list;

import android.content.Context;
import android.database.Cursor;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.QuestionItem;

import java.util.ArrayList;

/**
 * The stored exercises picked by id, in the order of the ids; reloads when stored exercises
 * change.
 */
public final class PraxisLoader extends AsyncDataLoader<ArrayList<QuestionItem>> {

	private final String userId;
	private ArrayList<String> selectedIds;

	public PraxisLoader(Context context, String userId, ArrayList<String> selectedIds) {
		super(context);
		this.userId = userId;
		this.selectedIds = selectedIds;
		observe(DbTables.PraxisContract.CONTENT_URI);
	}

	public void setSelectedIds(ArrayList<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	@Override
	public ArrayList<QuestionItem> loadInBackground() {
		ArrayList<QuestionItem> items = new ArrayList<QuestionItem>();
		// Copying the field to a local means a setSelectedIds call during the load can't swap the
		// list mid-loop; the new list applies to the next load.
		ArrayList<String> ids = selectedIds;
		if (ids == null || ids.isEmpty()) {
			return items;
		}
		for (String id : ids) {
			Cursor c = null;
			try {
				c = getContext().getContentResolver().query(DbTables.PraxisContract.CONTENT_URI,
						new String[]{"qId", "content", "status", "TYPE"},
						"userId=? AND qId=?", new String[]{userId, id}, null);
				// Only the first matching row is used for each id.
				if (c != null && c.moveToFirst()) {
					QuestionItem item = new QuestionItem();
					// qId is read as text and parsed with Long.valueOf; a non-numeric value throws
					// NumberFormatException out of the load after the finally closes the cursor.
					item.setId(Long.valueOf(c.getString(0)));
					item.setContent(c.getString(1));
					item.setStatus(c.getString(2));
					item.setType(c.getString(3));
					items.add(item);
				}
			} finally {
				DbSqlUtils.closeCursor(c);
			}
		}
		return items;
	}
}
