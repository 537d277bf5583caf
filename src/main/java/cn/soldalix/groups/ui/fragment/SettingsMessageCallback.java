package cn.soldalix.groups.ui.fragment;

import android.os.Handler;
import android.os.Message;

import cn.ipipa.android.framework.util.StringUtils;

/**
 * Applies the fragment's worker-thread results on the handler's thread. Message 1 writes the
 * cache-size text into cacheSizeView, using an empty string for null. Message 2 closes the
 * progress and queries the size again. Returning false also lets the Handler's own handleMessage
 * run.
 */
final class SettingsMessageCallback implements Handler.Callback {

    final SettingsFragment fragment;

    SettingsMessageCallback(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                String size = (String) msg.obj;
                if (fragment.cacheSizeView != null) {
                    fragment.cacheSizeView.setText(StringUtils.nullToEmpty(size));
                }
                break;
            }
            case 2:
                fragment.dismissProgress();
                fragment.requestUserInfo();
                break;
        }
        return false;
    }
}
