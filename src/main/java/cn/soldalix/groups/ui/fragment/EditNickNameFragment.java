/*
 * Edits one text value for a member relation and submits it as a PersonRecord through
 * SchoolApi.submitPersonRecords. returnResult builds the record from the ids read in onCreate,
 * then calls the fillRequest hook to place the text, so a subclass changes only which field
 * carries it. A CountEditTextTipView shows a tip chosen by the type argument. The reply with
 * request code 2055 finishes the page on success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.extend.school.api.data.model.ClassParams.PersonRecord;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.ui.view.CountEditTextTipView;
import cn.soldalix.groups.util.UiHelper;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 修改群昵称对话框
 */
public class EditNickNameFragment extends SingleTextEditFragment {
    private String relationId;
    private String groupNumber;
    private String groupType;
    private String contactId;
    private String text;
    private String type;

    private CountEditTextTipView countTipView;

    public static EditNickNameFragment newInstance(Bundle bundle) {
        EditNickNameFragment f = new EditNickNameFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            relationId = args.getString("relation_id");
            groupNumber = args.getString("group_number");
            groupType = args.getString("group_type");
            contactId = args.getString("contact_id");
            text = args.getString("text");
            type = args.getString("type");
        }
        // A missing relation id or contact id, including when there are no arguments at all,
        // finishes the host activity right away.
        if (StringUtils.isEmpty(relationId) || StringUtils.isEmpty(contactId)) {
            getActivity().finish();
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.edit_group_nick_name;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view with id edit is cast to CountEditTextTipView. Its tip is set later, in
        // onActivityCreated, which runs after this field is assigned.
        countTipView = (CountEditTextTipView) view.findViewById(R.id.edit);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Type "2" shows the teacher tip and "3" the parent tip. Any other value, including null,
        // clears the tip.
        if ("2".equals(type)) {
            countTipView.setTip(getString(R.string.group_members_teacher));
        } else if ("3".equals(type)) {
            countTipView.setTip(getString(R.string.group_members_parent));
        } else {
            countTipView.setTip("");
        }
    }

    /**
     * Hook that places the text in the record. This class uses the text field, and a subclass can
     * override it to use another field.
     */
    protected void fillRequest(PersonRecord req, String text) {
        req.setText(text);
    }

    @Override
    protected final void returnResult(String text) {
        // If the input equals the original text argument, the page closes without a request.
        if (StringUtils.isEqual(text, this.text)) {
            closeSelf();
            return;
        }
        PersonRecord req = new PersonRecord();
        req.setRelationId(relationId);
        req.setGroupNumber(groupNumber);
        req.setContactId(contactId);
        req.setType(type);
        fillRequest(req, text);
        ensureResultHandler();
        // The API takes a list; here it holds just this one record.
        ArrayList<PersonRecord> list = new ArrayList<PersonRecord>();
        list.add(req);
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
        // Progress is dismissed for every reply before the request code is checked.
        dismissProgress();
        int requestCode = response.getRequest().getRequestCode();
        switch (requestCode) {
            case 2055: {
                GroupResp res = (GroupResp) response.getData();
                // Failure shows the error and leaves the page open; success returns an empty
                // Intent.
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
