package cn.soldalix.groups.ui;

import android.content.DialogInterface;

import cn.soldalix.groups.logic.AppPreferences;

/**
 * OK on the start tip: the tip is the stored kick-out message, so it is cleared and not shown on
 * the next start.
 */
final class OVStartTipOkListener implements DialogInterface.OnClickListener {
    final OVStart start;

    OVStartTipOkListener(final OVStart start) {
        this.start = start;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.clearKickOutMessage(start);
    }
}
