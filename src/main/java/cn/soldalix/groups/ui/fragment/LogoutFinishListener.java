/*
 * Completion callback handed to CacheHelper.logout. When logout finishes, it closes the activity
 * that hosts the settings fragment.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.util.CacheHelper;

final class LogoutFinishListener implements CacheHelper.ActionCallback {

    private final SettingsFragment fragment;

    LogoutFinishListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public void onCompleted() {
        fragment.getActivity().finish();
    }
}
