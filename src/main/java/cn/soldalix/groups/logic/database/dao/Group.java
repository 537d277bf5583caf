package cn.soldalix.groups.logic.database.dao;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * A class group of the user, with its motto.
 */
public class Group extends DbSqlUtils.GroupInfo2 {

    public static Group query(Context context, Uri uri, String key, String userId) {
        return fill(context, uri, key, userId, new Group());
    }
}
