/*
 * Adds a custom entry to a client group from typed text. returnResult wraps the text in one
 * MetaData of type "m_custom", with the group number as its extension. It shows a progress dialog
 * and sends the single-item list through updateClientMembers. onMessageReceived takes only the
 * reply with header code 3843 and closes the dialog. It then either shows the error or finishes
 * with the text under "text".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CommonResponse;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * Adds an activity (an "m_custom" entry) to the client group "group_number"; the text is
 * returned under "text" once saved.
 */
public final class EditClientInfoFieldFragmentV2 extends SingleTextEditFragment {

    private String groupNumber;
    /**
     * Kept until the reply arrives, since the result is sent only after a successful save.
     */
    private String text;

    public static EditClientInfoFieldFragmentV2 newInstance(Bundle args) {
        EditClientInfoFieldFragmentV2 f = new EditClientInfoFieldFragmentV2();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupNumber = getArguments().getString("group_number");
    }

    @Override
    protected void returnResult(String text) {
        this.text = text;
        MetaData metaData = new MetaData();
        metaData.setMetaType("m_custom");
        metaData.setExtension(groupNumber);
        metaData.setObj(text);
        // Capacity 1 for the single entry sent.
        ArrayList<MetaData> list = new ArrayList<MetaData>(1);
        list.add(metaData);
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), false);
        new CrmManager(getActivity().getApplicationContext()).updateClientMembers(list, groupNumber,
                UserInfo.getInstance().getUserId(), new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded() || response.getHeader().getCode() != 3843) {
            return;
        }
        dismissProgress();
        CommonResponse r = (CommonResponse) response.getData();
        // A failed save shows the error and does not finish, so nothing is returned.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        Intent data = new Intent();
        data.putExtra("text", text);
        finishWithResult(data);
    }
}
