/*
 * Exposes the group-members content Uri as the same value as DbTables.ChatContract.CONTENT_URI;
 * the class has no instances.
 */
package cn.soldalix.groups.logic.content.provider;

import android.net.Uri;

import cn.soldalix.groups.logic.database.DbTables;

/**
 * The members of the groups.
 */
public final class GroupMemberTable {

    public static final Uri CONTENT_URI = DbTables.ChatContract.CONTENT_URI;

    private GroupMemberTable() {
    }
}
