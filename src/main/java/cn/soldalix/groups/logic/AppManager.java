package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.content.dao.OfficialAccount;
import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * Looks up the app (official account) that posts messages of a type, from the user's stored
 * apps.
 */
public final class AppManager {

	/**
	 * The user's app of the message type, or null when none is stored. Apps are stored per user,
	 * so every group of the user sees the same account.
	 */
	public static OfficialAccount queryApp(Context context, String groupNumber, String type, String userId) {
		DbSqlUtils.CollectInfo info = DbSqlUtils.CollectInfo.query(context, userId, type);
		if (info == null) {
			return null;
		}
		OfficialAccount account = new OfficialAccount();
		account.setUserId(userId);
		account.setAppId(info.getId());
		account.setType(type);
		account.setName(info.getName());
		account.setLogo(info.getAvatar());
		account.setStatus(info.getStatus());
		return account;
	}
}
