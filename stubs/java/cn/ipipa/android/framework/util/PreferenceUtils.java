// Stand-in for the ipipa framework's util.PreferenceUtils (the callers also name it util.PrefUtils,
// util.PrefsUtils, utils.PrefsUtils and util.EditorUtils): saves a SharedPreferences editor.
package cn.ipipa.android.framework.util;

import android.content.SharedPreferences;

/**
 * Saves preference edits.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /** Saves the edits in the background. */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /** Saves the edits now and tells whether they were written. */
    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
