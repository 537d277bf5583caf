package cn.soldalix.groups.logic.list;

import android.content.Context;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;

import java.util.ArrayList;

/**
 * The apps of one group, in every display mode but the hidden one, as GroupManager.queryGroupApps
 * lists them; reloads when the group's apps change.
 */
public final class ItemListLoader extends AsyncDataLoader<ArrayList<DbSqlUtils.CollectItem>> {

	private final String groupNumber;
	private final String userId;

	public ItemListLoader(Context context, String groupNumber, String userId) {
		super(context);
		this.groupNumber = groupNumber;
		this.userId = userId;
		observe(DbTables.NoticeContract.CONTENT_URI);
	}

	@Override
	public ArrayList<DbSqlUtils.CollectItem> loadInBackground() {
		ArrayList<DbSqlUtils.CollectItem> items = GroupManager.queryGroupApps(getContext(), groupNumber, null, userId);
		return items != null ? items : new ArrayList<DbSqlUtils.CollectItem>();
	}
}
