package cn.soldalix.groups.ui.fragment;

import cn.ipipa.android.framework.util.KeyboardUtils;

final class OwnerRefreshRunnableAlt implements Runnable {
    final ViewOfficalAccountMessageFragment owner;

    OwnerRefreshRunnableAlt(ViewOfficalAccountMessageFragment viewOfficalAccountMessageFragment) {
        this.owner = viewOfficalAccountMessageFragment;
    }

    @Override
    public final void run() {
        // While the footer is not ready, the owner is asked to refresh input later; the keyboard
        // is shown either way.
        if (!this.owner.footerReady) {
            this.owner.refreshInputLater();
        }
        KeyboardUtils.showSoftInput(this.owner.getActivity(), this.owner.inputEdit);
    }
}
