/*
 * Submits one edited text value through GroupManager.addMemberWithInfo for the current user. Type
 * 1 sends it as the name and any other type as the nickname. Arguments are read in
 * onActivityCreated. The reply with request code 263 closes the page on success and, for type 0,
 * first sends a local broadcast with the new value.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 编辑群组信息的某一个字段的UI对话框
 */
public final class EditGroupInfoFieldFragment extends SingleTextEditFragment {

    /**
     * Defaults to 0 when the arguments carry no type, which selects the nickname path.
     */
    private int type = 0;
    private String groupId;
    private String groupNumber;

    public static EditGroupInfoFieldFragment newInstance(Bundle bundle) {
        EditGroupInfoFieldFragment f = new EditGroupInfoFieldFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            type = data.getInt("type", 0);
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
        }
    }

    @Override
    protected final void returnResult(String text) {
        String name = null;
        String nickname = null;

        if (type == 1) {
            name = text;
        } else {
            nickname = text;
        }
        // If groupId is missing or not numeric, parseLong throws; the exception is caught and
        // logged and nothing is sent. Because showProgress comes after the call, no dialog is left
        // open.
        try {
            ensureResultHandler();
            long id = Long.parseLong(groupId);
            new GroupManager(getActivity().getApplicationContext()).addMemberWithInfo(
                    id, nickname, name, UserInfo.getInstance().getUserId(),  new ResponseCallback(this));
            showProgress(getString(R.string.submitting_data), false);
        } catch (Exception e) {
            AppLogger.error("EditGroupInfoFieldFragment", "updateGroupInfo error", e);
        }
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }

        int requestCode = response.getRequest().getRequestCode();
        switch (requestCode) {
            case 263: {
                GroupResp res = (GroupResp) response.getData();
                if (res != null && res.getCode() == 1) {
                    // Type 0 sends the EDIT_GROUP_NAME local broadcast with the group number and
                    // the current input text, then finishes with a null Intent.
                    if (type == 0) {
                        Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.EDIT_GROUP_NAME");
                        intent.putExtra("group_number", groupNumber);
                        intent.putExtra("group_name", getInputText());
                        GroupManager.sendLocalBroadcast(getActivity(), intent);
                    }
                    finishWithResult((Intent) null);
                    break;
                }
                // On failure the progress dialog is closed, the error is shown, and the page stays
                // open.
                dismissProgress();
                UiHelper.showResponseError(this, getActivity(), response, 0);
                return;
            }
        }
    }
}
