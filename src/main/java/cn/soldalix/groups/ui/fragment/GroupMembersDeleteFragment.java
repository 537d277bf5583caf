/*
 * Lets the user pick group members and remove them in one batch. The title bar's right text button
 * opens a confirmation dialog, and its positive button reaches deleteSelectedMembers through
 * DeleteConfirmListener. That routine copies the selected ids into an array and sends a removal
 * request with code 268. The reply comes back through onMessageReceived, which on success sends a
 * local delete broadcast carrying the group number and finishes with a result. onSelectionChanged
 * updates the button label with the selection count, so onViewCreated must have set confirmButton
 * first.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.DeleteRelationsResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.Iterator;

public final class GroupMembersDeleteFragment extends MemberSelectFragment2 {

	private Button confirmButton;
	private ConfirmDialog confirmDialog2;

	public static GroupMembersDeleteFragment newInstance(Bundle b) {
		GroupMembersDeleteFragment fragment = new GroupMembersDeleteFragment();
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Unboxes each id in iteration order into a primitive array; for example, a set holding 5 and
	 * 9 gives [5, 9]. The 268 passed below is the same code onMessageReceived switches on to
	 * recognise the reply.
	 */
	static void deleteSelectedMembers(GroupMembersDeleteFragment fragment) {
		fragment.ensureResultHandler();
		long[] l = new long[fragment.selectedIds.size()];
		Iterator<Long> iterator = fragment.selectedIds.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			Long next = iterator.next();
			l[i] = next;
			i++;
		}
		GroupManager m = new GroupManager(fragment.getActivity());
		m.removeRelations(l, fragment.groupNumber, 268, new ResponseCallback(fragment));
	}

	@Override
	protected void onMessageReceived(final TransportResponse response) {
		super.onMessageReceived(response);
		// A reply can arrive after the fragment is detached, so this returns before anything
		// touches getActivity().
		if (!isAdded()) {
			return;
		}
		switch (response.getHeader().getCode()) {
		case 268: {
			dismissProgress();
			final DeleteRelationsResponse resp = (DeleteRelationsResponse) response.getData();
			// A null payload or any result code other than 1 counts as failure: the error is shown
			// and the screen stays open.
			if (resp == null || resp.getResultCode() != 1) {
				UiHelper.showResponseError(this, getActivity(), response, 0);
				return;
			}
			// Local receivers are told about the deletion, scoped by group number, before the
			// screen closes with an empty result intent.
			Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.DELETE_PERSON");
			intent.putExtra("group_number", groupNumber);
			GroupManager.sendLocalBroadcast(getActivity(), intent);

			finishWithResult(new Intent());
			break;
		}
		}
	}

	@Override
	protected void setActionTitle(String title) {
		// The main title is always the remove-members string. The passed title goes to the
		// subtitle, or an empty string if it is null.
		UiHelper.setTitle(this, R.string.remove_select_members_title);
		UiHelper.setSubtitle(this, StringUtils.nullToEmpty(title));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.sub_group_members;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_right_btn) {
			// With nothing selected, a toast is shown instead of the dialog.
			if (selectedIds2 == null || selectedIds2.isEmpty()) {
				showToast(getString(R.string.group_members_err_delete_empty_select));
				return;
			}
			confirmDialog2 = UiHelper.createConfirmDialog((Context) getActivity());
			confirmDialog2.setMessage(getString(R.string.group_members_delete_batch_confirm_msg));
			// The negative button has no listener, so it only dismisses the dialog; the positive
			// button starts the deletion.
			confirmDialog2.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.cancel), null);
			confirmDialog2.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
					new DeleteConfirmListener(this));

			confirmDialog2.show();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Hides the image button in the right title slot and puts an OK text button in its place,
		// wired to onClick above.
		view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
		confirmButton = UiHelper.setRightTextButton(view, R.string.ok, this);
	}

	@Override
	protected void onSelectionChanged() {
		super.onSelectionChanged();
		// With no selection the label is plain OK; otherwise it is the count format, so 3 selected
		// fills ok_with_count with 3.
		if (selectedIds2 == null || selectedIds2.isEmpty()) {
			confirmButton.setText(getString(R.string.ok));
			return;
		}
		confirmButton.setText(getString(R.string.ok_with_count, selectedIds2.size()));
	}
}
