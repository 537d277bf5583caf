package cn.soldalix.groups.ui;

import android.content.DialogInterface;

/**
 * "Leave it" in the poor-rating dialog: the dialog closes and nothing is sent.
 */
final class MainLeaveClickListener implements DialogInterface.OnClickListener {
    final Main main;

    MainLeaveClickListener(final Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
