package cn.soldalix.groups.util;

import android.widget.ImageView;

/**
 * ImageLoader as the screens use it for avatars.
 */
public class AvatarLoader extends ImageLoader {

    AvatarLoader() {
    }

    public static void display(ImageView view, String uri) {
        displayAvatar(view, uri);
    }

    public static void load(ImageView view, String uri) {
        displayAvatar(view, uri);
    }
}
