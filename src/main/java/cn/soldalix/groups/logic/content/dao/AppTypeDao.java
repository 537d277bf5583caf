package cn.soldalix.groups.logic.content.dao;

import android.content.Context;

import cn.soldalix.groups.logic.database.DbSqlUtils;

import java.util.ArrayList;

/**
 * The app types of the user.
 */
public final class AppTypeDao {

    private AppTypeDao() {
    }

    /**
     * The types whose messages may be forwarded; never null.
     */
    public static ArrayList<String> queryTypes(Context context, String userId) {
        return DbSqlUtils.CollectInfo.queryIds(context, userId);
    }
}
