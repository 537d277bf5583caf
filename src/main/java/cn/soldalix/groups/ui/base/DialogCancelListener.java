/*
 * Passes a dialog cancel to the fragment it was built with by calling that fragment's onInitialize
 * each time the dialog is cancelled.
 */
package cn.soldalix.groups.ui.base;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final BaseFragment fragment;

    DialogCancelListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        fragment.onInitialize();
    }
}
