package cn.soldalix.groups.logic.content.dao;

import android.content.Context;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * The switches of a group kept as its extras.
 */
public final class GroupExtraDao {

    private GroupExtraDao() {
    }

    /**
     * True when the group's extra with this key is "true".
     */
    public static boolean queryBoolean(Context context, String userId, String groupNumber, String key) {
        return DbSqlUtils.ExtraValue.isTrue(context, userId, groupNumber, key);
    }
}
