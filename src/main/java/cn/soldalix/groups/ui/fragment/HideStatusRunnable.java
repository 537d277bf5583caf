/*
 * Deferred task that hides the owning message fragment's footer panel with View.GONE, only while
 * that fragment is still added and resumed.
 */
package cn.soldalix.groups.ui.fragment;

final class HideStatusRunnable implements Runnable {
    final ViewMessageFragment owner;

    HideStatusRunnable(ViewMessageFragment viewMessageFragment) {
        this.owner = viewMessageFragment;
    }

    @Override
    public final void run() {
        if (this.owner.isAdded() && this.owner.isResumed()) {
            this.owner.footerPanel.setVisibility(8);
        }
    }
}
