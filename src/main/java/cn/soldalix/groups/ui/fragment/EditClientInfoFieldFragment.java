/*
 * Saves one edited field of a client group and returns the text. returnResult keeps the text,
 * builds a group holding only the id and the chosen field, shows a progress dialog and sends the
 * group through CrmManager. onMessageReceived takes the reply with header code 3841 and closes the
 * dialog. It then either shows the error and stays open, or finishes with the text under "text".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Edits a client group's name ("edit_type" 0) or description (any other edit_type) and saves it
 * through updateClientInfo, which stores the updated client; the text is then returned under
 * "text".
 */
public final class EditClientInfoFieldFragment extends SingleTextEditFragment {

    private String groupId;
    private int editType;
    /**
     * Kept from sending until the reply arrives, since the text is returned only then.
     */
    private String text;

    public static EditClientInfoFieldFragment newInstance(Bundle args) {
        EditClientInfoFieldFragment f = new EditClientInfoFieldFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        editType = args.getInt("edit_type", 0);
    }

    @Override
    protected void returnResult(String text) {
        this.text = text;
        GroupInfo2 info = new GroupInfo2();
        // group_id has to be a decimal number, because Long.valueOf throws on null or on other
        // text.
        info.setId(Long.valueOf(groupId));
        // edit_type defaults to 0, so without it the name is edited.
        if (editType == 0) {
            info.setName(text);
        } else {
            info.setDescription(text);
        }
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), false);
        new CrmManager(getActivity().getApplicationContext()).updateClientInfo(info,
                UserInfo.getInstance().getUserId(), new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded() || response.getHeader().getCode() != 3841) {
            return;
        }
        dismissProgress();
        GroupResp r = (GroupResp) response.getData();
        // On a failure the fragment does not finish, so no result is returned.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        Intent data = new Intent();
        data.putExtra("text", text);
        finishWithResult(data);
    }
}
