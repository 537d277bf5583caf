package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the mentions and topics of a message text tappable: a mention (MentionHelper's markup)
 * shows as "@name" and opens the person, a topic "#topic#" searches for itself.
 */
public final class LinkSpanHelper {

    /** MentionHelper's markup of a mention. */
    private static final Pattern MENTION = Pattern.compile("<at id=\"([^\"]*)\">@([^<]*)</at>");
    private static final Pattern TOPIC = Pattern.compile("#([^#\\n]+)#");

    private LinkSpanHelper() {
    }

    /**
     * The text with its mentions and topics made tappable, or null when it has none.
     */
    public static CharSequence addSpans(Context context, CharSequence text,
                                        LinkTextView.LinkSpan.Listener keywordListener,
                                        AtHelper.AtSpan.Listener personListener) {
        if (text == null) {
            return null;
        }
        int color = context.getResources().getColor(android.R.color.holo_blue_dark);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        boolean found = false;
        Matcher m = MENTION.matcher(sb);
        while (m.find()) {
            String id = m.group(1);
            String shown = "@" + m.group(2);
            int start = m.start();
            sb.replace(start, m.end(), shown);
            int end = start + shown.length();
            sb.setSpan(new AtHelper.AtSpan(id, m.group(2), personListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
            m = MENTION.matcher(sb);
        }
        m = TOPIC.matcher(sb);
        while (m.find()) {
            sb.setSpan(new LinkTextView.LinkSpan(m.group(1), color, keywordListener), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        return found ? sb : null;
    }

    public interface OnKeywordClickListener extends LinkTextView.LinkSpan.Listener {
    }

    public interface OnPersonClickListener extends AtHelper.AtSpan.Listener {
    }

    /**
     * A screen that shows inline images of message texts.
     */
    public interface OnImageSpanListener {
    }
}
