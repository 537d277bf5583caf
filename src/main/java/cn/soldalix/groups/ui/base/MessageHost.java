package cn.soldalix.groups.ui.base;

/**
 * Something that can show the user a message.
 */
public interface MessageHost {

    void showLongToast(CharSequence text);
}
