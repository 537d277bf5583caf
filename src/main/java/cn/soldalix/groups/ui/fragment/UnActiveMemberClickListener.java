/*
 * Opens the GroupUnActiveMember screen for the held fragment's group number and name, using the
 * fragment's activity as the context and starting the screen through the fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

import cn.soldalix.groups.ui.GroupUnActiveMember;

final class UnActiveMemberClickListener implements View.OnClickListener {
    final GroupMembersFragment2 fragment;

    UnActiveMemberClickListener(GroupMembersFragment2 groupMembersFragment2) {
        this.fragment = groupMembersFragment2;
    }

    @Override
    public final void onClick(View v) {
        GroupMembersFragment2 f = this.fragment;
        fragment.startActivity(
                GroupUnActiveMember.newIntent(fragment.getActivity(), f.groupNumber, f.groupName));
    }
}
