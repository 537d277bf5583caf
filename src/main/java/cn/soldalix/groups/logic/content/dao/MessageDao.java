/*
 * Static helpers over a message table given by its Uri. Status reads and local deletes pass
 * straight to DbSqlUtils.AnswerRecord, and queryCategoryName runs its own ContentResolver query.
 */
package cn.soldalix.groups.logic.content.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * The messages of a message table.
 */
public final class MessageDao {

    private MessageDao() {
    }

    public static int queryStatus(Context context, Uri uri, String msgId, String userId) {
        return DbSqlUtils.AnswerRecord.queryStatus(context, uri, msgId, userId);
    }

    public static void deleteLocal(Context context, Uri uri, String msgId, String userId) {
        DbSqlUtils.AnswerRecord.deleteLocal(context, uri, msgId, userId);
    }

    /**
     * The category (course) name of the newest message from the sender group, or null.
     */
    public static String queryCategoryName(Context context, Uri uri, String groupNumber, String userId) {
        Cursor c = null;
        try {
            // Rows without a cName are excluded, and sorting by cTime descending puts the newest
            // message first, so getFirstString reads that message's category name.
            c = context.getContentResolver().query(uri, new String[]{"cName"},
                    "gNo=? AND userId=? AND cName IS NOT NULL", new String[]{groupNumber, userId}, "cTime DESC");
            return DbSqlUtils.getFirstString(c);
        } finally {
            // getFirstString leaves the cursor open, so it is closed here, also when the query
            // throws.
            DbSqlUtils.closeCursor(c);
        }
    }
}
