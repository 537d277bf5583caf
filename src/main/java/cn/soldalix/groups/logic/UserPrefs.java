/*
 * Keeps per-user settings in a private SharedPreferences file named after the user id. Plain
 * values use fixed keys. Objects go through getObject and putObject, which convert them to and
 * from Gson JSON. Their keys are built by key() from a slot name, the group number, the message
 * type and sometimes a sub-key. The paired get and save methods of each slot must pass the same
 * parts in the same order, or a saved value is never found again. Saves use apply, so they are
 * written in the background.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.MemberSelection;
import cn.soldalix.groups.logic.transport.data.PraxisFilter;
import cn.soldalix.groups.logic.transport.data.QuestionBank;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.data.VisibilityItem;
import cn.soldalix.groups.util.JsonHelper;

/**
 * Per-user preferences: one SharedPreferences file for each user id. Objects are kept as JSON under
 * keys built from the group number, the message type and the slot they belong to.
 */
public final class UserPrefs {

	private UserPrefs() {
	}

	/**
	 * E.g. user id "7" opens "user_7". A null id gives "user_null", because string concatenation
	 * spells null out.
	 */
	public static SharedPreferences getPrefs(Context context, String userId) {
		return context.getSharedPreferences("user_" + userId, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key and JSON that Gson cannot read both give null, so callers cannot tell them
	 * apart.
	 */
	private static <T> T getObject(Context context, String userId, String key, Class<T> type) {
		String json = getPrefs(context, userId).getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			return JsonHelper.getGson().fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Saving null removes the key, so the next read gives null rather than the JSON string "null".
	 */
	private static void putObject(Context context, String userId, String key, Object value) {
		SharedPreferences.Editor editor = getPrefs(context, userId).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, JsonHelper.getGson().toJson(value));
		}
		editor.apply();
	}

	/**
	 * Joins the parts with underscores. An empty part still adds a separator, e.g. ("selection",
	 * "g1", "3", "cc", "") gives "selection_g1_3_cc_".
	 */
	private static String key(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append('_');
			}
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * The timestamp of the last group list sync, 0 before the first.
	 */
	public static Long getTs(Context context, String userId) {
		// Boxes the stored long, which defaults to 0, so the result is never null.
		return getPrefs(context, userId).getLong("group_ts", 0);
	}

	public static void saveTs(Context context, String userId, long ts) {
		getPrefs(context, userId).edit().putLong("group_ts", ts).apply();
	}

	/**
	 * The number of groups stored for the user, whose timestamps a group change notice refreshes.
	 */
	public static long getPendingGroupCount(Context context, String userId) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(DbTables.GroupContract.CONTENT_URI,
					new String[]{"_id"}, "userId=?", new String[]{userId}, null);
			// Counts the user's rows in the group table, or gives 0 when the query gives no
			// cursor.
			return cursor == null ? 0 : cursor.getCount();
		} finally {
			DbSqlUtils.closeCursor(cursor);
		}
	}

	public static boolean isSoundOn(Context context, String userId) {
		// Sound is on unless the stored string is exactly "0". A missing key counts as "1".
		// isVibrateOn follows the same rule.
		return !"0".equals(getPrefs(context, userId).getString("is_sound_on", "1"));
	}

	public static boolean isVibrateOn(Context context, String userId) {
		return !"0".equals(getPrefs(context, userId).getString("is_vibrate_on", "1"));
	}

	public static void saveLastGroupId(Context context, String userId, String groupId) {
		// One value per user, not per group.
		getPrefs(context, userId).edit().putString("last_group_id", groupId).apply();
	}

	public static String getGradeTypeKey(String userId, String groupNumber) {
		// Unlike the other keys, this one includes the user id and is only built here, not read.
		// E.g. ("7", "g1") gives "grade_type_7_g1".
		return key("grade_type", userId, groupNumber);
	}

	/**
	 * Remembers the app last opened from a group's publish menu.
	 */
	public static void saveRecentApp(Context context, String userId, String groupNumber, String code) {
		// One entry per group, e.g. "recent_app_g1".
		getPrefs(context, userId).edit().putString(key("recent_app", groupNumber), code).apply();
	}

	/**
	 * Whether the user last chose to browse a resource type of a group as a whole (set when "search
	 * all" is picked, cleared when the plain list opens).
	 */
	public static void setTypeFlag(Context context, String userId, String groupNumber, String type, boolean flag) {
		// Writes the key that isVisible reads, "type_flag_<group>_<type>". It reads false until
		// first set.
		getPrefs(context, userId).edit().putBoolean(key("type_flag", groupNumber, type), flag).apply();
	}

	public static boolean isVisible(Context context, String userId, String groupNumber, String type) {
		return getPrefs(context, userId).getBoolean(key("type_flag", groupNumber, type), false);
	}

	public static VisibilityItem getVisualRange(Context context, String userId, String groupNumber, String type) {
		// Stored per group and type, e.g. "visual_range_g1_3".
		return getObject(context, userId, key("visual_range", groupNumber, type), VisibilityItem.class);
	}

	public static void saveVisualRange(Context context, String userId, String groupNumber, String type, VisibilityItem item) {
		putObject(context, userId, key("visual_range", groupNumber, type), item);
	}

	/**
	 * Members picked for one slot ("to", "cc", ...) of a message type, under a key such as a
	 * category id.
	 */
	public static MemberSelection getMemberSelection(Context context, String userId, String groupNumber, String type,
			String slot, String key) {
		// E.g. group g1, type 3, slot "cc", category "5" gives "selection_g1_3_cc_5".
		return getObject(context, userId, key("selection", groupNumber, type, slot, key), MemberSelection.class);
	}

	public static void saveMemberSelection(Context context, String userId, String groupNumber, String type,
			String slot, String key, MemberSelection selection) {
		putObject(context, userId, key("selection", groupNumber, type, slot, key), selection);
	}

	public static void saveMemberSelection(Context context, String userId, String groupNumber, String type,
			String slot, MemberSelection selection) {
		// Stores under an empty sub-key, e.g. "selection_g1_3_to_". getMemberSelection with key ""
		// reads it back.
		saveMemberSelection(context, userId, groupNumber, type, slot, "", selection);
	}

	public static MemberSelection getCcSelection(Context context, String userId, String groupNumber, String type,
			String categoryId) {
		// The cc slot is split by category, so each category keeps its own cc list.
		return getMemberSelection(context, userId, groupNumber, type, "cc", categoryId);
	}

	public static void saveCcSelection(Context context, String userId, String groupNumber, String type,
			String categoryId, MemberSelection selection) {
		saveMemberSelection(context, userId, groupNumber, type, "cc", categoryId, selection);
	}

	private static MemberItem getItem(Context context, String userId, String slot, String groupNumber, String type) {
		// The slot name comes first, e.g. "last_category_g1_3".
		return getObject(context, userId, key(slot, groupNumber, type), MemberItem.class);
	}

	private static void saveItem(Context context, String userId, String slot, String groupNumber, String type,
			MemberItem item) {
		putObject(context, userId, key(slot, groupNumber, type), item);
	}

	public static MemberItem getApprovalCategory(Context context, String userId, String groupNumber, String type) {
		return getItem(context, userId, "approval_category", groupNumber, type);
	}

	public static void saveApprovalCategory(Context context, String userId, String groupNumber, String type, MemberItem item) {
		saveItem(context, userId, "approval_category", groupNumber, type, item);
	}

	public static MemberItem getLastCategory(Context context, String userId, String groupNumber, String type) {
		return getItem(context, userId, "last_category", groupNumber, type);
	}

	public static void saveLastCategory(Context context, String userId, String groupNumber, String type, MemberItem item) {
		saveItem(context, userId, "last_category", groupNumber, type, item);
	}

	public static MemberItem getLastChapter(Context context, String userId, String groupNumber, String type) {
		return getItem(context, userId, "last_chapter", groupNumber, type);
	}

	public static void saveLastChapter(Context context, String userId, String groupNumber, String type, MemberItem item) {
		saveItem(context, userId, "last_chapter", groupNumber, type, item);
	}

	public static MemberItem getResourceType(Context context, String userId, String groupNumber, String type) {
		return getItem(context, userId, "resource_type", groupNumber, type);
	}

	public static void saveResourceType(Context context, String userId, String groupNumber, String type, MemberItem item) {
		saveItem(context, userId, "resource_type", groupNumber, type, item);
	}

	public static MemberItem getSyncCategory(Context context, String userId, String groupNumber, String groupType) {
		// The group type takes the place of the message type in the key, e.g.
		// "sync_category_g1_2".
		return getItem(context, userId, "sync_category", groupNumber, groupType);
	}

	public static void saveSyncCategory(Context context, String userId, String groupNumber, String groupType, MemberItem item) {
		saveItem(context, userId, "sync_category", groupNumber, groupType, item);
	}

	/**
	 * The praxis filter of a group, kept apart for the user's own list (owner is the user id) and
	 * the group's list (owner "").
	 */
	public static PraxisFilter getPraxisFilter(Context context, String userId, String groupNumber, String owner) {
		// Owner "" gives "praxis_filter_g1_", and owner "7" gives "praxis_filter_g1_7".
		return getObject(context, userId, key("praxis_filter", groupNumber, owner), PraxisFilter.class);
	}

	public static void savePraxisFilter(Context context, String userId, String groupNumber, String owner, PraxisFilter filter) {
		putObject(context, userId, key("praxis_filter", groupNumber, owner), filter);
	}

	public static QuestionBank getQuestionBank(Context context, String userId, String groupNumber) {
		// Stored under "question_bank_<group>", apart from the per-type banks below.
		return getObject(context, userId, key("question_bank", groupNumber), QuestionBank.class);
	}

	public static void saveQuestionBank(Context context, String userId, String groupNumber, QuestionBank bank) {
		putObject(context, userId, key("question_bank", groupNumber), bank);
	}

	public static QuestionBank getQuestionBankByType(Context context, String userId, String type, String groupNumber) {
		// The parameters take type before group, but the key puts the group first, e.g.
		// "question_bank_g1_3". This matches saveQuestionBankForType.
		return getObject(context, userId, key("question_bank", groupNumber, type), QuestionBank.class);
	}

	public static void saveQuestionBankForType(Context context, String userId, String groupNumber, String type,
			QuestionBank bank) {
		putObject(context, userId, key("question_bank", groupNumber, type), bank);
	}

}
