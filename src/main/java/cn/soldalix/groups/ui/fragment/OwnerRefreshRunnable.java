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
        // When pickerAllowed is false, the owner is first asked to focus input later.
        if (!this.owner.pickerAllowed) {
            this.owner.focusInputLater();
        }
        KeyboardUtils.showSoftInput(this.owner.getActivity(), this.owner.inputEdit);
    }
}
