/*
 * Edits a relation text for a member and submits it as a single PersonRecord through
 * SchoolApi.submitPersonRecords, using ids and types read from the arguments in onCreate. Type "4"
 * puts the text on the record itself. Other types nest it in a SchoolMemberContact tied to the
 * child relation. The reply with request code 2055 closes the page with an empty result on
 * success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.extend.school.api.data.model.ClassParams.PersonRecord;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.util.UiHelper;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public final class EditRelationFragment extends SingleTextEditFragment {

    public static int pageSize = 20;
    private String relationId;
    private String groupNumber;
    private String contactId;
    private String text;
    private String type;
    private String groupType;
    private String childRelationId;

    public static EditRelationFragment newInstance(Bundle bundle) {
        EditRelationFragment f = new EditRelationFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be present here. A missing relation id or contact id closes the page.
        relationId = args.getString("relation_id");
        groupNumber = args.getString("group_number");
        contactId = args.getString("contact_id");
        text = args.getString("text");
        type = args.getString("type");
        groupType = args.getString("group_type");
        childRelationId = args.getString("child_relation_id");
        if (StringUtils.isEmpty(relationId) || StringUtils.isEmpty(contactId)) {
            closeSelf();
        }
    }

    @Override
    protected final void returnResult(String text) {
        // Unchanged text closes the page without sending anything.
        if (StringUtils.isEqual(text, this.text)) {
            closeSelf();
            return;
        }
        PersonRecord req = new PersonRecord();
        req.setRelationId(relationId);
        req.setGroupNumber(groupNumber);
        req.setContactId(contactId);
        req.setType(type);
        // For type "4" the text goes on the record. For any other type, including null, the record
        // carries a one-entry members list holding the child relation id, the text and contact
        // type "1".
        if ("4".equals(type)) {
            req.setText(text);
        } else {
            PersonRecord.SchoolMemberContact c = new PersonRecord.SchoolMemberContact();
            c.setChildRelationId(childRelationId);
            c.setText(text);
            c.setType("1");

            ArrayList<PersonRecord.SchoolMemberContact> list = new ArrayList<PersonRecord.SchoolMemberContact>();
            list.add(c);
            req.setMembers(list);
        }
        ArrayList<PersonRecord> list = new ArrayList<PersonRecord>();
        list.add(req);
        ensureResultHandler();
        new SchoolApi(getActivity()).
                submitPersonRecords(list, groupType, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        showProgress(getString(R.string.submitting_data), false);
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        // Progress is dismissed for every reply before the code is checked, so a failure leaves
        // the page open with no dialog.
        dismissProgress();
        int requestCode = response.getRequest().getRequestCode();
        switch (requestCode) {
            case 2055: {
                GroupResp res = (GroupResp) response.getData();
                if (res == null || res.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                finishWithResult(new Intent());
                break;
            }
        }
    }
}
