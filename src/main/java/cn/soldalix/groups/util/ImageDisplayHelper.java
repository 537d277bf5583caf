package cn.soldalix.groups.util;

/**
 * ImageLoader under the name some screens use.
 */
public final class ImageDisplayHelper extends ImageLoader {

    private ImageDisplayHelper() {
    }
}
