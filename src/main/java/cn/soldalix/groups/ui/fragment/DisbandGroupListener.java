/*
 * Confirm-button handler that asks the owning fragment to disband its group; the dialog and button
 * arguments are not read.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class DisbandGroupListener implements DialogInterface.OnClickListener {
    final GroupMemberFragment fragment;

    DisbandGroupListener(GroupMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //解散群功能
        fragment.disbandGroup();
    }
}
