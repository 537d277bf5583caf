/*
 * Dialog click handler that forwards the key it was built with to the owning fragment's
 * onReplyDelete.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    final String itemKey;
    final ViewOfficalAccountMessageFragment owner;

    ConfirmClickListener2(ViewOfficalAccountMessageFragment viewOfficalAccountMessageFragment, String str) {
        this.owner = viewOfficalAccountMessageFragment;
        this.itemKey = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is not checked, so any button using this listener deletes.
        this.owner.onReplyDelete(this.itemKey);
    }
}
