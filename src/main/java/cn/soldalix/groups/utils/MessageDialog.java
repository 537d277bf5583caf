package cn.soldalix.groups.utils;

import android.content.Context;

import cn.soldalix.groups.util.ConfirmDialog;

/**
 * ConfirmDialog under the name some screens use.
 */
public final class MessageDialog extends ConfirmDialog {

    public MessageDialog(Context context) {
        super(context);
    }
}
