package cn.soldalix.groups.util;

/**
 * AvatarLoader under the name some screens use.
 */
public final class AvatarHelper extends AvatarLoader {

    private AvatarHelper() {
    }
}
