package cn.soldalix.groups.util;

import android.content.Context;

/**
 * Which message types this client can publish.
 */
public final class MessageTypeHelper {

    private MessageTypeHelper() {
    }

    public static boolean canPublish(Context context, String type) {
        return CacheHelper.isTypeSupported(context, type);
    }
}
