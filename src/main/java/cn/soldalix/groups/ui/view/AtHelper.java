package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;

/**
 * Mentions in a reply, in the markup of MentionHelper: a picked member is inserted as markup,
 * which the text keeps when it is sent, with the mentioned ids beside it.
 */
public final class AtHelper {

    private AtHelper() {
    }

    /**
     * Markup for one mention, followed by a space when withSpace is set.
     */
    public static String buildAtText(String name, String userId, boolean withSpace) {
        return MentionHelper.buildMention(name, userId, withSpace);
    }

    /**
     * Adds the ids of the mentions in text to userIds and returns the text as it is sent.
     */
    public static String parseAtText(Editable text, ArrayList<String> userIds) {
        return MentionHelper.extractMentions(text, userIds);
    }

    /**
     * The text with each mention shown as "@name".
     */
    public static String stripAtText(CharSequence text) {
        return text == null ? null : MentionHelper.stripMentions(text);
    }

    /**
     * A tappable mention of the member userId.
     */
    public static class AtSpan extends ClickableSpan {
        private final String userId;
        private final String name;
        private final Listener listener;

        public AtSpan(String userId, String name, Listener listener) {
            this.userId = userId;
            this.name = name;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onAudioClick(userId, name);
            }
        }

        /**
         * Told that a mention was tapped. Screens name this in two ways; the default hands on to
         * the other name.
         */
        public interface Listener {

            default void onAudioClick(String userId, String userName) {
                onReplyTo(userId, userName);
            }

            default void onReplyTo(String userId, String userName) {
            }
        }
    }

    /**
     * Colours the mentions of an edit box as they are typed or inserted.
     */
    public static final class AtTextWatcher extends MentionHelper.MentionTextWatcher {

        public AtTextWatcher(Context context) {
            super(context);
        }
    }
}
