/*
 * Finds web addresses with the platform's WEB_URL pattern and puts a URLSpan over each in a copy
 * of the text, plus a colour span when asked.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Makes the web addresses in a text into links.
 */
public final class UrlSpanHelper {

    private UrlSpanHelper() {
    }

    public static CharSequence linkUrls(Context context, CharSequence text) {
        return linkUrlsWithColor(context, text, 0);
    }

    /** Links the addresses and, when color is not 0, draws them in that colour. */
    public static CharSequence linkUrlsWithColor(Context context, CharSequence text, int color) {
        SpannableStringBuilder linked = new SpannableStringBuilder(text);
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String url = m.group();
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            linked.setSpan(new URLSpan(url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (color != 0) {
                linked.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return linked;
    }
}
