/*
 * Gives callers outside UserPrefs the same per-user preferences file, named "user_" plus the user
 * id.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the per-user preferences of UserPrefs.
 */
public final class PreferenceStore {

	private PreferenceStore() {
	}

	public static SharedPreferences getUserPreferences(Context context, String userId) {
		return UserPrefs.getPrefs(context, userId);
	}
}
