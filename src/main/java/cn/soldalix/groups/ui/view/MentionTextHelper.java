package cn.soldalix.groups.ui.view;

import android.content.Context;

/**
 * Mentions under the names the encourage screens use; see {@link MentionHelper}.
 */
public final class MentionTextHelper {

    private MentionTextHelper() {
    }

    public static String formatMention(String name, String userId, boolean withSpace) {
        return MentionHelper.buildMention(name, userId, withSpace);
    }

    public static CharSequence toSpannable(Context context, String text) {
        return MentionHelper.parse(context, text);
    }
}
