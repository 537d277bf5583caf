package cn.soldalix.groups.logic.list;

import android.content.Context;

import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.database.model.GroupInfo;

/**
 * The stored record of one group (by id; callers pass the number too) for the user; reloads when
 * the group table changes. Delivers null while the group is not stored.
 */
public final class GroupInfoLoader extends AsyncDataLoader<GroupInfo> {

	private final String groupId;
	private final String userId;

	public GroupInfoLoader(Context context, String groupId, String groupNumber, String userId) {
		super(context);
		this.groupId = groupId;
		this.userId = userId;
		observe(DbTables.GroupContract.CONTENT_URI);
	}

	@Override
	public GroupInfo loadInBackground() {
		return GroupInfo.queryGroup(getContext(), DbTables.GroupContract.CONTENT_URI, groupId, userId);
	}
}
