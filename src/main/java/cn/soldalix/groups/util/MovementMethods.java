package cn.soldalix.groups.util;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * The movement method of message texts: their links and mentions react to taps.
 */
public final class MovementMethods {

    private MovementMethods() {
    }

    public static MovementMethod getInstance() {
        return LinkMovementMethod.getInstance();
    }
}
