/*
 * Confirm-button handler for removing one member: it flags the fragment to refresh after the
 * update, then asks it to remove that single relation id.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class DeleteMemberListener implements DialogInterface.OnClickListener {
    final GroupMemberFragment fragment;
    final Long memberId;

    DeleteMemberListener(GroupMemberFragment fragment, Long memberId) {
        this.fragment = fragment;
        this.memberId = memberId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.refreshAfterUpdate = true;
        fragment.removeMembers(new long[]{(memberId)});
    }
}
