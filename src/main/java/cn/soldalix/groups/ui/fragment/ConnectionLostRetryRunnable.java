/*
 * Posted from onDisconnected: if the inspection fragment is still attached when this runs, it
 * shows a long connection-lost toast and then closes the fragment.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.hn.yhqjyj.R;

final class ConnectionLostRetryRunnable implements Runnable {
    final VScreenInspectionFragment f;
    ConnectionLostRetryRunnable(VScreenInspectionFragment f) {
        this.f = f;
    }
    @Override
    public void run() {
        if (f.isAdded()) {
            f.showLongToastResource(R.string.vscreen_inspection_connection_lost);
            f.closeSelf();
        }
    }
}
