package cn.soldalix.groups.ui.fragment;

import cn.ipipa.android.framework.util.KeyboardUtils;

final class OwnerRefreshRunnableAlt implements Runnable {
    final ViewOfficalAccountMessageFragment owner;

    OwnerRefreshRunnableAlt(ViewOfficalAccountMessageFragment viewOfficalAccountMessageFragment) {
        this.owner = viewOfficalAccountMessageFragment;
    }

    @Override
    public final void run() {
        // The member picker has returned, so the footer handles back presses again; the keyboard
        // is shown either way.
        this.owner.footerReady = true;
        KeyboardUtils.showSoftInput(this.owner.getActivity(), this.owner.inputEdit);
    }
}
