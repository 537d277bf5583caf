/*
 * Reads one group row for a user into a GroupInfo by passing a fresh instance to the inherited
 * fill lookup.
 */
package cn.soldalix.groups.logic.database.model;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * A group of the user read from MGroup.
 */
public class GroupInfo extends DbSqlUtils.GroupInfo2 {

    public static GroupInfo query(Context context, Uri uri, String key, String userId) {
        return fill(context, uri, key, userId, new GroupInfo());
    }

    /**
     * Gives the same result as query; GroupInfoLoader calls this name.
     */
    public static GroupInfo queryGroup(Context context, Uri uri, String key, String userId) {
        return query(context, uri, key, userId);
    }
}
