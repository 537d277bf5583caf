/*
 * Exposes the group-extras content Uri, the same value as DbTables.GroupUris.CONTENT_URI; no
 * instances are made.
 */
package cn.soldalix.groups.logic.content.provider;

import android.net.Uri;

import cn.soldalix.groups.logic.database.DbTables;

/**
 * The extras of the groups.
 */
public final class GroupExtraTable {

    public static final Uri CONTENT_URI = DbTables.GroupUris.CONTENT_URI;

    private GroupExtraTable() {
    }
}
