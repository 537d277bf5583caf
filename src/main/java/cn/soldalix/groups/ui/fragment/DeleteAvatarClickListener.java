/*
 * Positive-button handler of the group logo delete dialog. It builds one "m_group_logo" metadata
 * entry for the owner's group number, marks it with status "d", and submits it through
 * GroupManager.addMetadata. The reply goes to the owning GroupImageAvatarFragment through a
 * ResponseCallback.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

final class DeleteAvatarClickListener implements DialogInterface.OnClickListener {
	final GroupImageAvatarFragment owner;

	DeleteAvatarClickListener(GroupImageAvatarFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MetaData metaData = new MetaData();
		metaData.setMetaType("m_group_logo");
		metaData.setExtension(owner.groupNumber);
		// The "d" status marks a removal. The upload path in GroupImageAvatarFragment sends the
		// same metadata type with the logo URL as obj and no status.
		metaData.setStatus("d");
		final ArrayList<MetaData> list = new ArrayList<MetaData>(1);
		list.add(metaData);

		GroupResp group = new GroupResp();
		group.setMetaDatas(list);

		// This is the same sequence the fragment uses after an upload: ensure the handler, show a
		// non-cancelable progress, then send. Here the reply should be a GroupResp, which the
		// fragment's code-285 branch handles.
		owner.ensureResultHandler();
		owner.showProgress(owner.getString(R.string.submitting_data), false);
		new GroupManager(owner.getActivity().getApplicationContext()).addMetadata(group, UserInfo.getInstance().getUserId(), new ResponseCallback(owner));
	}
}
