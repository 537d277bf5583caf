/*
 * Edits one contact field of a client group member and submits it to the server as a one-member
 * update through CrmManager.addClientMember. The type argument picks the field: 0 sets the name, 2
 * the mobile number, and 1 or 3 wrap the text in a single MetaData entry. When the reply with
 * header code 3844 reports result code 1, a contact-changed local broadcast is sent. The fragment
 * then finishes with the entered text, plus the server's metadata as JSON when a new entry was
 * created.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

public final class ContactFieldEditFragment extends SingleTextEditFragment {
    private String groupNumber;
    private int type;
    private String relationId;
    private String metaDataId;

    public static ContactFieldEditFragment newInstance(Bundle bundle) {
        ContactFieldEditFragment f = new ContactFieldEditFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected final void returnResult(String text) {
        UserInfo2 info = new UserInfo2();
        try {
            // If relation_id is null or not a number, the error is only logged and the request
            // goes out without an id.
            info.setId(Long.parseLong(relationId));
        } catch (Exception e) {
            AppLogger.error("CRMEditClientContactInfoFieldFragment", "parseLong error", e);
        }
        info.setGroupId(groupNumber);
        if (type == 0) {
            info.setName(text);
        } else if (type == 2) {
            info.setMobile(text);
        } else if (type == 1 || type == 3) {
            MetaData metaData = new MetaData();
            metaData.setObj(text);
            // An existing entry is addressed by its id and gets no meta type; only a new entry,
            // with a blank meta_data_id, is tagged m_job for type 1 or m_mail for type 3.
            if (!StringUtils.isBlank(metaDataId)) {
                try {
                    metaData.setId(Long.parseLong(metaDataId));
                } catch (Exception e) {
                    AppLogger.error("CRMEditClientContactInfoFieldFragment", "parseLong error", e);
                }
            } else if (type == 1) {
                metaData.setMetaType("m_job");
            } else if (type == 3) {
                metaData.setMetaType("m_mail");
            }
            ArrayList<MetaData> metaDatas = new ArrayList<MetaData>(1);
            metaDatas.add(metaData);
            info.setMetaDatas(metaDatas);
        }

        ArrayList<UserInfo2> infos = new ArrayList<UserInfo2>(1);
        infos.add(info);
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), false);
        new CrmManager(getActivity().getApplicationContext()).addClientMember(infos,
                groupNumber, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        // A reply that arrives after the fragment is detached is dropped once the base class has
        // handled it.
        if (!isAdded()) {
            return;
        }

        switch (response.getHeader().getCode()) {
            case 3844: {
                GroupResp data = (GroupResp) response.getData();
                // A missing body or any result code other than 1 counts as a failure: progress is
                // dismissed, the error is shown and the editor stays open.
                if (data == null || data.getResultCode() != 1) {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                } else {
                    CrmManager.sendLocalBroadcast(getActivity(),
                            new Intent("cn.soldalix.hn.yhqjyj.action.CRM_CONTACT_DATA_CHANGED"));
                    Intent result = new Intent();
                    result.putExtra("text", getInputText());

                    // Only a newly created job or mail entry has its server copy returned, taken
                    // from the first metadata in the reply; null or empty lists add no extra.
                    if (StringUtils.isBlank(metaDataId) && (type == 3 || type == 1)) {
                        List<MetaData> metas = data.getMetaDatas();
                        if (metas != null && !metas.isEmpty()) {
                            MetaData metaData = metas.get(0);
                            if (metaData != null) {
                                result.putExtra("json_string", metaData.toJson10());
                            }
                        }
                    }
                    finishWithResult(result);
                }
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            groupNumber = data.getString("group_number");
            // type falls back to 1 only when arguments exist but lack the key; with no arguments
            // at all it stays 0, which edits the name.
            type = data.getInt("type", 1);
            relationId = data.getString("relation_id");
            metaDataId = data.getString("meta_data_id");
        }
    }
}
