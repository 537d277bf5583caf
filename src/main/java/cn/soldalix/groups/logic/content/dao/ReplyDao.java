/*
 * Passes a reply's local-state lookup to DbSqlUtils.ReplyRecord.getStatus, which gives 0 when the
 * reply row is not stored.
 */
package cn.soldalix.groups.logic.content.dao;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * The replies of a reply table.
 */
public final class ReplyDao {

    private ReplyDao() {
    }

    public static int queryStatus(Context context, Uri uri, String replyId, String msgId, String userId) {
        return DbSqlUtils.ReplyRecord.getStatus(context, uri, replyId, msgId, userId);
    }
}
