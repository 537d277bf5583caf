/*
 * Dialog dismiss listener holding a FileChooseMainTab, whose dismissal of the dialog triggers no
 * action.
 */
package cn.soldalix.groups.ui;

import android.content.DialogInterface;

final class FileChooseDismissListener implements DialogInterface.OnDismissListener {
    final FileChooseMainTab tab;

    FileChooseDismissListener(final FileChooseMainTab tab) {
        this.tab = tab;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
