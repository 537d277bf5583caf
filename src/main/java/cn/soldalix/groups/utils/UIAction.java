package cn.soldalix.groups.utils;

import android.content.Context;

import cn.soldalix.groups.util.UiHelper;

/**
 * UiHelper under the name some screens use; its dialogs are MessageDialogs.
 */
public final class UIAction extends UiHelper {

    public static MessageDialog createDialog(Context context) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(cn.soldalix.hn.yhqjyj.R.string.tip);
        return dialog;
    }
}
