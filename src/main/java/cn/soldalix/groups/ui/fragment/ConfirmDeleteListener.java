/*
 * Positive-button handler for the manager delete confirmation dialog. It parses the stored id
 * string to a long and asks GroupManagersFragment.removeMember to remove that entry with the
 * manager flag false.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    private final GroupManagersFragment fragment;

    private final String memberId;
    /**
     * Receives the member's user id from GroupManagersFragment.onClick, not a display name.
     */
    private final String memberName;

    ConfirmDeleteListener(GroupManagersFragment fragment, String memberId, String memberName) {
        this.fragment = fragment;
        this.memberId = memberId;
        this.memberName = memberName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.removeMember(Long.parseLong(memberId), memberName, false);
    }

}
