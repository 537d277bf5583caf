package cn.soldalix.groups.logic.database.model;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * A child of the account as it is written into Children at login.
 */
public class CachedChild extends DbSqlUtils.ContactDetail {
}
