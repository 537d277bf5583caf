package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mentions of people in message text. Stored text marks a mention as
 * {@code <at id="USER_ID">@NAME</at>}; shown text has just "@NAME", coloured.
 */
public final class MentionHelper {

    private static final Pattern MARKUP = Pattern.compile("<at id=\"([^\"]*)\">@([^<]*)</at>");
    private static final int MENTION_COLOR = 0xFF3A8EE6;

    private MentionHelper() {
    }

    /** The markup of one mention, followed by a space when asked. */
    public static String buildMention(String name, String userId, boolean withSpace) {
        return "<at id=\"" + userId + "\">@" + name + "</at>" + (withSpace ? " " : "");
    }

    /** The text to show: each mention as "@NAME" in the mention colour. */
    public static CharSequence parse(Context context, String text) {
        SpannableStringBuilder shown = new SpannableStringBuilder();
        Matcher m = MARKUP.matcher(text);
        int last = 0;
        while (m.find()) {
            shown.append(text, last, m.start());
            int start = shown.length();
            shown.append('@').append(m.group(2));
            shown.setSpan(new ForegroundColorSpan(MENTION_COLOR), start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = m.end();
        }
        shown.append(text, last, text.length());
        return shown;
    }

    /** Adds the ids of the text's mentions to userIds (when given) and returns the text as stored. */
    public static String extractMentions(CharSequence text, List<String> userIds) {
        String s = text.toString();
        if (userIds != null) {
            Matcher m = MARKUP.matcher(s);
            while (m.find()) {
                userIds.add(m.group(1));
            }
        }
        return s;
    }

    /** The text with each mention reduced to "@NAME". */
    public static String stripMentions(CharSequence text) {
        return MARKUP.matcher(text).replaceAll("@$2");
    }

    /** Colours the mentions of an edit box as they are typed or inserted. */
    public static class MentionTextWatcher implements TextWatcher {

        public MentionTextWatcher(Context context) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                s.removeSpan(span);
            }
            Matcher m = MARKUP.matcher(s);
            while (m.find()) {
                s.setSpan(new ForegroundColorSpan(MENTION_COLOR), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static class MentionWatcher extends MentionTextWatcher {
        public MentionWatcher(Context context) {
            super(context);
        }
    }
}
