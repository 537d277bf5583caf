package cn.soldalix.groups.ui.view;

/**
 * Converts the topic tags of a message between stored form {@code #TAG#} and the form typed in the
 * search box, {@code TAG}: toStored true wraps a bare tag, false unwraps a stored one.
 */
public final class TagConverter {

    private TagConverter() {
    }

    public static String convert(String tag, boolean toStored) {
        if (tag == null) {
            return null;
        }
        boolean stored = tag.length() >= 2 && tag.startsWith("#") && tag.endsWith("#");
        if (toStored) {
            return stored ? tag : TopicHelper.formatTopic(tag, false);
        }
        return stored ? tag.substring(1, tag.length() - 1) : tag;
    }
}
