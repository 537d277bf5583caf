/*
 * Posted when an inspection error matches the fragment's screen id: if the fragment is still
 * attached, it shows a long connection-lost toast and closes itself.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.hn.yhqjyj.R;

final class ConnectionLostRunnable implements Runnable {
    final VScreenInspectionFragment f;
    ConnectionLostRunnable(VScreenInspectionFragment fragment) {
        f = fragment;
    }
    @Override
    public void run() {
        if (f.isAdded()) {
            f.showLongToastResource(R.string.vscreen_inspection_connection_lost);
            f.closeSelf();
        }
    }
}
