package cn.soldalix.groups.logic.db.model;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * A message of a message table, with its own data as JSON.
 */
public class MessageRecord extends DbSqlUtils.AnswerRecord {

    /**
     * The message msgId of the table, or null.
     */
    public static MessageRecord query(Context context, Uri uri, String msgId, String userId) {
        return fill(context, uri, "msgId=? AND userId=?", new String[]{msgId, userId}, new MessageRecord());
    }
}
