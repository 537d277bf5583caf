/*
 * Positive-button handler for the delete confirmation in CardMessageFragment; it calls
 * deleteMessage with the stored message id, whatever the dialog or button.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

/**
 * 删除确认的点击处理
 */
final class DeleteClickListener implements DialogInterface.OnClickListener {
    final String messageId;
    final CardMessageFragment fragment;

    DeleteClickListener(CardMessageFragment fragment, String messageId) {
        this.fragment = fragment;
        this.messageId = messageId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.deleteMessage(messageId);
    }
}
