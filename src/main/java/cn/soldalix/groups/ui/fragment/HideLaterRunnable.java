/*
 * Deferred task that sets the owning fragment's footer panel to View.GONE (8), and skips this if
 * the fragment is no longer added and resumed.
 */
package cn.soldalix.groups.ui.fragment;

final class HideLaterRunnable implements Runnable {
    final ViewOfficalAccountMessageFragment owner;

    HideLaterRunnable(ViewOfficalAccountMessageFragment viewOfficalAccountMessageFragment) {
        this.owner = viewOfficalAccountMessageFragment;
    }

    @Override
    public final void run() {
        if (this.owner.isAdded() && this.owner.isResumed()) {
            this.owner.footerPanel.setVisibility(8);
        }
    }
}
