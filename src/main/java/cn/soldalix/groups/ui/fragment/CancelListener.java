/*
 * Dialog cancel callback that keeps the owning AddGroupEntryFragment and a RequestHandle, both set
 * once in the constructor; onCancel only copies the stored handle into a local.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

import cn.soldalix.groups.util.RequestHandle;

final class CancelListener implements DialogInterface.OnCancelListener {
    final AddGroupEntryFragment owner;
    final RequestHandle dialogHost;

    CancelListener(AddGroupEntryFragment owner, RequestHandle dialogHost) {
        this.owner = owner;
        this.dialogHost = dialogHost;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        RequestHandle handle = this.dialogHost;
    }
}
