/*
 * Dialog button handler that deletes a single member from GroupMembersFragment. It wraps the
 * stored id in a one-element array for the static deleteMembers call, so a null id fails on
 * unboxing.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class DeleteMemberListener2 implements DialogInterface.OnClickListener {

    private final GroupMembersFragment fragment;
    private final Long memberId;

    DeleteMemberListener2(GroupMembersFragment fragment, Long memberId) {
        this.fragment = fragment;
        this.memberId = memberId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GroupMembersFragment.deleteMembers(fragment, new long[]{memberId});
    }
}
