package cn.soldalix.groups.logic.content.dao;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * An app that speaks for an official account: its id, name and avatar.
 */
public class OfficialAccount extends DbSqlUtils.CollectInfo {
}
