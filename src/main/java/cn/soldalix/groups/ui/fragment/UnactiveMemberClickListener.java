/*
 * Click handler that opens the GroupUnActiveMember screen for the fragment's group. It passes the
 * group number and name read from GroupMembersFragment's package-visible fields.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.soldalix.groups.ui.GroupUnActiveMember;

final class UnactiveMemberClickListener implements View.OnClickListener {
    private final GroupMembersFragment fragment;

    UnactiveMemberClickListener(GroupMembersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = GroupUnActiveMember.newIntent(fragment.getActivity(), fragment.groupNumber, fragment.groupName);
        fragment.startActivity(intent);
    }
}
