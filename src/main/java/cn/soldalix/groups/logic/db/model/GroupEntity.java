package cn.soldalix.groups.logic.db.model;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * A subscribed account (a group of the user) read from MGroup.
 */
public class GroupEntity extends DbSqlUtils.GroupInfo2 {

    public static GroupEntity find(Context context, Uri uri, String key, String userId) {
        return fill(context, uri, key, userId, new GroupEntity());
    }
}
