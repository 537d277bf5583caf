package cn.soldalix.groups.ui.view;

import java.util.regex.Pattern;

/**
 * Patterns for image references in message content.
 */
public final class ImagePatterns {

    /**
     * A greeting card reference: backslash-separated segments "\...\image\path\" without spaces,
     * at least three segments long.
     */
    public static final Pattern PATH = Pattern.compile("\\\\(?:[^\\\\\\s]*\\\\){3,}");

    private ImagePatterns() {
    }
}
