/*
 * Handles the OK button of the logout confirmation dialog. A tap calls SettingsFragment.logout,
 * which shows a progress dialog and starts CacheHelper.logout.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    LogoutConfirmListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.logout();
    }
}
