/*
 * Dialog button listener that, whichever button is pressed, clears the kick-out message stored in
 * AppPreferences, using the OVStart screen as context.
 */
package cn.soldalix.groups.ui;

import android.content.DialogInterface;

import cn.soldalix.groups.logic.AppPreferences;

final class OVStartDialogListener implements DialogInterface.OnClickListener {
    final OVStart start;

    OVStartDialogListener(final OVStart start) {
        this.start = start;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.clearKickOutMessage(start);
    }
}
