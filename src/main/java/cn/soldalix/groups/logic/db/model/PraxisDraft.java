/*
 * Reads a user's saved draft for one message by passing a fresh PraxisDraft to the inherited fill
 * lookup.
 */
package cn.soldalix.groups.logic.db.model;

import android.content.Context;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * The saved answers of a practice message.
 */
public class PraxisDraft extends DbSqlUtils.AnswerDraftStore {

    public static PraxisDraft query(Context context, String userId, String msgId) {
        return fill(context, userId, msgId, new PraxisDraft());
    }
}
