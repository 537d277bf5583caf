/*
 * Looks up one member of a group for a user, by group number and member id, filling a fresh
 * GroupMember1 through the inherited fill.
 */
package cn.soldalix.groups.logic.db.model;

import android.content.Context;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * A member of a group read from GroupRelation.
 */
public class GroupMember1 extends DbSqlUtils.GroupMember {

    public static GroupMember1 queryMember(Context context, String groupNumber, String memberId, String userId) {
        return fill(context, groupNumber, memberId, userId, new GroupMember1());
    }
}
