package cn.soldalix.groups.ui.fragment;

import cn.ipipa.android.framework.util.KeyboardUtils;

/**
 * Shows the soft keyboard on the owner's input field.
 */
final class OwnerRefreshRunnable implements Runnable {
    final ViewMessageFragment owner;

    OwnerRefreshRunnable(ViewMessageFragment viewMessageFragment) {
        this.owner = viewMessageFragment;
    }

    @Override
    public final void run() {
        // Back from the member picker: input is ready again, and the keyboard comes back up.
        this.owner.inputReady = true;
        KeyboardUtils.showSoftInput(this.owner.getActivity(), this.owner.inputEdit);
    }
}
