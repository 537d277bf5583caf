/*
 * Cancel listener built with an AddGroupEntryFragment2 and a RequestHandle; its onCancel only
 * reads the stored handle into a local and takes no further action.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

import cn.soldalix.groups.util.RequestHandle;

final class DialogCancelListener
    implements DialogInterface.OnCancelListener
{

    final RequestHandle dialog;

    final AddGroupEntryFragment2 owner;

    DialogCancelListener(AddGroupEntryFragment2 p0, RequestHandle requesthandle)
    {
        super();
        owner = p0;
        dialog = requesthandle;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        RequestHandle requesthandle = dialog;
    }
}
