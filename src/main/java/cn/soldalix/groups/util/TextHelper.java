package cn.soldalix.groups.util;

import android.content.Context;

/**
 * Texts of message cards.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /**
     * The text with each markup tag ("<b>", "</p>", ...) replaced by the replacement.
     */
    public static String replaceMarkup(String text, String replacement) {
        return text == null ? "" : text.replaceAll("<[^<>]*>", replacement);
    }

    /**
     * The text as a card shows it: its emoticons drawn at the text size.
     */
    public static CharSequence buildDisplayText(Context context, CharSequence text, int textSize) {
        return CacheHelper.formatContent(context, text, textSize);
    }
}
