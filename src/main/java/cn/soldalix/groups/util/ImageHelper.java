package cn.soldalix.groups.util;

/**
 * ImageLoader under the name some screens use.
 */
public final class ImageHelper extends ImageLoader {

    private ImageHelper() {
    }
}
