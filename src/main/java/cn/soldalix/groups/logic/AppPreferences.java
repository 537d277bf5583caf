/*
 * Static getters and setters over one SharedPreferences file, "default_v2". Every method opens
 * that file again with mode 4, which is Context.MODE_MULTI_PROCESS. Reads always pass a default,
 * so a missing key returns that default and does not throw. Writes put values into an editor and
 * pass it to PreferenceUtils.apply. The floating-layer pair is a one-shot flag: it shows until
 * markFloatingLayerShown stores 1.
 */
package cn.soldalix.groups.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.ipipa.android.framework.util.PreferenceUtils;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;

/**
 * Lint cannot see the editor being committed inside PreferenceUtils.apply, so its warning about
 * edit() without commit is suppressed for the whole class.
 */
@SuppressLint("CommitPrefEdits")
public final class AppPreferences {

	/**
	 * Builds the VersionInfo from six keys, each with its own default. With nothing stored, the
	 * result has build count 0, size 0, empty name, URI and description, and status 1.
	 */
	public static CheckVersionUpdateResp.VersionInfo getVersionInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("default_v2", 4);
		CheckVersionUpdateResp.VersionInfo versionInfo = new CheckVersionUpdateResp.VersionInfo();
		versionInfo.setBuildCount(preferences.getInt("version_code_new", 0));
		versionInfo.setCurrentVersion(preferences.getString("version_name_new", ""));
		versionInfo.setDownloadUri(preferences.getString("version_url_new", ""));
		versionInfo.setFileSize(preferences.getLong("version_size_new", 0));
		versionInfo.setStatus(preferences.getInt("version_status_new", 1));
		versionInfo.setVersionDesc(preferences.getString("version_desc_new", ""));
		return versionInfo;
	}

	public static void saveLastLoginAccount(Context context, String loginAccount) {
		SharedPreferences preferences = context.getSharedPreferences(
                "default_v2", 4);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("last_login_account_name", loginAccount);
		PreferenceUtils.apply(editor);
	}

	public static void saveColumnModel(Context context, String column, int model) {
		SharedPreferences preferences = context.getSharedPreferences(
                "default_v2", 4);
		SharedPreferences.Editor editor = preferences.edit();
		// The key includes the column name, so each column keeps its own value. For example,
		// column "news" is stored under "show_column_model_news", and a null column becomes
		// "show_column_model_null".
		editor.putInt(String.format("show_column_model_%s", column), model);
		PreferenceUtils.apply(editor);
	}

	public static void setBooleanPreference(Context context, String key, boolean b) {
		SharedPreferences preferences = context.getSharedPreferences(
                "default_v2", 4);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, b);
		PreferenceUtils.apply(editor);
	}

	public static String getKickOutMessage(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("default_v2", 4);
		// Returns null when no message is stored, including after clearKickOutMessage has removed
		// the key.
		return preferences.getString("kick_out_message", null);
	}

	public static boolean getBooleanPreference(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences("default_v2", 4);
		return preferences.getBoolean(key, false);
	}

	public static void clearKickOutMessage(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("default_v2", 4);
		PreferenceUtils.apply(preferences.edit().remove("kick_out_message"));
	}

	public static int getCurrVersionCode(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("default_v2", 4);
		return preferences.getInt("curr_version_code", 0);
	}

	public static int getUserGuideVersion(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("default_v2", 4);
		return preferences.getInt("user_guide_version", 0);
	}

	// 判断是否显示浮层
	public static boolean shouldShowFloatingLayer(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("default_v2", 4);
		// The stored value defaults to 0, so this is true until markFloatingLayerShown writes 1.
		// Any stored value of 0 or below still counts as not shown.
		return preferences.getInt("show_floating_layer", 0) <= 0;
	}

	// 标记已显示浮层
	public static void markFloatingLayerShown(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("default_v2", 4);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("show_floating_layer", 1);
		PreferenceUtils.apply(editor);
	}

}
