/*
 * Handles the OK button of the clear-data confirmation dialog. A tap calls clearData on the owning
 * SettingsFragment, which shows progress and starts the clearing thread.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class ClearDataConfirmListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    ClearDataConfirmListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.clearData();
    }
}
