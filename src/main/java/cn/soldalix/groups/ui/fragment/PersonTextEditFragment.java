/*
 * Turns the single-text editor into a nickname editor for one person. returnResult does not return
 * the text at once; it sends the text through GroupManager.modifyNickname and waits. The reply of
 * code 271 then either hands the text back through the parent's returnResult or shows the error.
 * personId comes from the "person_id" argument and stays null when there are no arguments.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class PersonTextEditFragment extends SingleTextEditFragment {
    private String personId;

    public static PersonTextEditFragment newPersonTextInstance(Bundle data) {
        PersonTextEditFragment f = new PersonTextEditFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    protected void returnResult(String text) {
        // The result handler is prepared before the request, whose reply comes back through
        // ResponseCallback(this).
        ensureResultHandler();
        GroupManager m = new GroupManager(getActivity().getApplicationContext());
        m.modifyNickname(personId, text, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        // Progress is shown after the request is issued. onMessageReceived dismisses it on
        // failure.
        showProgress(getString(R.string.submitting_data), false);
    }

    @Override
    protected void onMessageReceived(TransportResponse message) {
        super.onMessageReceived(message);
        if (!isAdded()) {
            return;
        }
        switch (message.getType().getCode()) {
        // Only result code 1 returns the field text as it reads at that moment; any other reply
        // shows the error and leaves the input for a retry.
        case 271:
            // 修改昵称的回调
            AvatarUploadResponse r = (AvatarUploadResponse) message.getData();
            if (r != null && r.getResultCode() == 1) {
                super.returnResult(getInputText());
            } else {
                dismissProgress();
                UiHelper.showResponseError(this, getActivity(), message, 0);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            personId = data.getString("person_id");
        }
    }
}
