package cn.soldalix.groups.ui.view;

/**
 * Turns stored message text into plain text for copying and searching: mentions become "@NAME"
 * and other markup tags are dropped.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static String format(String text) {
        return MentionHelper.stripMentions(text).replaceAll("<[^>]+>", "");
    }
}
