/*
 * Closes the inspection fragment if it is still attached; it is posted when the network is
 * unavailable at start.
 */
package cn.soldalix.groups.ui.fragment;

final class RetryLoadRunnable implements Runnable {
    final VScreenInspectionFragment f;
    RetryLoadRunnable(VScreenInspectionFragment fragment) {
        f = fragment;
    }
    @Override
    public void run() {
        if (f.isAdded()) {
            f.closeSelf();
        }
    }
}
