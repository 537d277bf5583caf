package cn.soldalix.groups.ui.view;

/**
 * Writes a mention in the markup of {@link MentionHelper}.
 */
public final class MentionFormatter {

    private MentionFormatter() {
    }

    public static String format(String name, String userId, boolean withSpace) {
        return MentionHelper.buildMention(name, userId, withSpace);
    }
}
