/*
 * Scrolls the owner's list so the row at replyPosition has its top at list height minus input
 * height minus replyScrollOffset. For example, 1000, 120 and 80 place it 800 pixels down.
 */
package cn.soldalix.groups.ui.fragment;

import android.widget.ListView;

final class ScrollToSelectionRunnable implements Runnable {
    final ViewOfficalAccountMessageFragment owner;

    ScrollToSelectionRunnable(ViewOfficalAccountMessageFragment viewOfficalAccountMessageFragment) {
        this.owner = viewOfficalAccountMessageFragment;
    }

    @Override
    public final void run() {
        ((ListView) this.owner.listView.getRefreshableView()).setSelectionFromTop(this.owner.replyPosition, (this.owner.listView.getHeight() - this.owner.inputEdit.getHeight()) - this.owner.replyScrollOffset);
    }
}
