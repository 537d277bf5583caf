/*
 * Finds topics written as #TOPIC# with one pattern, which parseTopics uses to read them out and
 * the watcher uses to colour them as typed; formatTopic writes a topic back in that markup.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Topics in message text, written as {@code #TOPIC#}.
 */
public final class TopicHelper {

    /**
     * A topic is one or more characters that are neither '#' nor a line break, between two '#':
     * "#a##b#" gives "a" and "b", while "##" gives none.
     */
    private static final Pattern TOPIC = Pattern.compile("#([^#\\n]+)#");
    private static final int TOPIC_COLOR = 0xFF3A8EE6;

    private TopicHelper() {
    }

    /** The topic in its markup, followed by a space when asked. */
    public static String formatTopic(String topic, boolean withSpace) {
        return "#" + topic + "#" + (withSpace ? " " : "");
    }

    /** The topics of the text, in order. */
    public static List<String> parseTopics(CharSequence text) {
        List<String> topics = new ArrayList<String>();
        Matcher m = TOPIC.matcher(text);
        while (m.find()) {
            topics.add(m.group(1));
        }
        return topics;
    }

    /** Colours the topics of an edit box as they are typed. */
    public static class TopicTextWatcher implements TextWatcher {

        public TopicTextWatcher(Context context) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spans from the last change are removed first, so text that no longer forms a topic
            // loses its colour; other kinds of span in the box stay.
            for (TopicColorSpan span : s.getSpans(0, s.length(), TopicColorSpan.class)) {
                s.removeSpan(span);
            }
            Matcher m = TOPIC.matcher(s);
            while (m.find()) {
                s.setSpan(new TopicColorSpan(), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * A type of its own lets the watcher find and remove only the spans it set.
     */
    private static final class TopicColorSpan extends ForegroundColorSpan {
        TopicColorSpan() {
            super(TOPIC_COLOR);
        }
    }
}
