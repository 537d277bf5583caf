/*
 * Positive-button handler for the batch delete confirmation dialog. A click hands off to the
 * fragment's static member-removal routine.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final GroupMembersDeleteFragment fragment;

	DeleteConfirmListener(GroupMembersDeleteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GroupMembersDeleteFragment.deleteSelectedMembers(fragment);
	}
}
