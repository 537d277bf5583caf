/*
 * Lets the user pick people from another group and adds them to a target group whose number and
 * name come from the fragment arguments. onCreate reads those arguments and looks up the target
 * group's type in the local database, and that type switches the behavior. When it equals "2",
 * header items and the title-bar right button are hidden, and tapping a row opens DirectAddPerson
 * for that one person. Otherwise the inherited multi-selection hands its result to
 * returnSelection, which submits PersonRecords through SchoolApi and handles the reply in
 * onMessageReceived. Both paths end the same way: a local add-person broadcast carrying the target
 * group number, then finishing with an empty result Intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.extend.school.api.data.model.ClassParams.PersonRecord;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.DirectAddPerson;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 从群中添加人员
 */
public class AddMemberFromGroupFragment extends MemberSelectFragment2 {

    /**
     * Stays null if the arguments carry no target group number or the database has no matching
     * row, so every "2" check falls back to the inherited behavior.
     */
    private String groupType;
    /**
     * Target group that the selected people are added to, read from the "to_group_number"
     * argument.
     */
    private String toGroupNumber;
    /**
     * Target group name, used for the direct-add screen and the footer tip.
     */
    private String toGroupName;

    /**
     * 创建从群中添加人员
     * @param args 传入参数
     * @return 从群中添加人员
     */
    public static AddMemberFromGroupFragment newInstance(Bundle args) {
        // Arguments are attached here and read back in onCreate, so the caller's Bundle decides
        // the target group.
        AddMemberFromGroupFragment f = new AddMemberFromGroupFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final void returnSelection(ArrayList<UserInfo2> personIds, boolean isManager) {
        // A null or empty selection sends no request and shows no progress.
        if (personIds != null && !personIds.isEmpty()) {
            ArrayList<PersonRecord> record = new ArrayList<PersonRecord>();
            for (UserInfo2 u : personIds) {
                PersonRecord r = new PersonRecord();
                // Each record carries the target group number, not the group the people were
                // picked from.
                r.setGroupNumber(toGroupNumber);
                r.setUserId(u.getUserId());
                r.setUserName(u.getName());
                record.add(r);

            }
            prepareSubmit();
            SchoolApi schoolApi = new SchoolApi(getActivity().getApplicationContext());
            schoolApi.submitPersons(record, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            // The progress dialog stays up until onMessageReceived either finishes the screen or
            // dismisses it on failure.
            showProgress(getString(R.string.submitting_data), true);
        }
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // The reply can arrive after the fragment is detached, and the code below needs
        // getActivity and resources.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // add the selected persons to the group
            case 2057:
            {
                GroupResp groupResp = (GroupResp) response.getData();
                // Only a non-null GroupResp with code 1 counts as success; null data or any other
                // code dismisses progress and shows the response error instead.
                if(groupResp != null && groupResp.getCode() == 1){
                    Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.ADD_PERSON");
                    intent.putExtra("group_number", toGroupNumber);
                    GroupManager.sendLocalBroadcast(getActivity(), intent);
                    finishWithResult(new Intent());
                } else {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
        }
    }

    @Override
    protected final void setActionTitle(String title) {
        super.setActionTitle(title);
        UiHelper.setTitleText(this, getString(R.string.add_group_member_from_other_group));
    }

    @Override
    protected final void addHeaderItems() {
        // For group type "2" the inherited header items are left out.
        if (!"2".equals(groupType)) {
            super.addHeaderItems();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are passed to the superclass untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // returned from the direct add person screen
            case 4107:
            {
                // An OK result from the direct-add screen is treated like a successful submit,
                // with the same broadcast and finish as onMessageReceived.
                Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.ADD_PERSON");
                intent.putExtra("group_number", toGroupNumber);
                GroupManager.sendLocalBroadcast(getActivity(), intent);
                finishWithResult(new Intent());
            }
            break;

            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            toGroupNumber = bundle.getString("to_group_number");
            toGroupName = bundle.getString("to_group_name");
        }
        // The lookup needs both the target group number and the current user id; with no number,
        // groupType stays null.
        if (!StringUtils.isEmpty(toGroupNumber)) {
            DbSqlUtils.GroupInfo2 groupInfo2 = DbSqlUtils.GroupInfo2.query(getActivity(), DbTables.GroupContract.CONTENT_URI, toGroupNumber, UserInfo.getInstance().getUserId());
            if (groupInfo2 != null) {
                groupType = groupInfo2.getGroupType();
            }
        }
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For group type "2", tapping a row does not toggle selection but starts a direct add of
        // that single person.
        if (!"2".equals(groupType)) {
            super.onItemClick(parent, view, position, id);
        } else {
            UserInfo2 p = (UserInfo2) parent.getItemAtPosition(position);
            if (p == null) {
                return;
            }
            Intent intent = DirectAddPerson.newIntent(getActivity(), toGroupNumber, toGroupName, groupType);
            // The list holds exactly one contact, built from the tapped person's display name and
            // mobile number.
            ArrayList<LocalContactsManager.ContactEntity> contactList = new ArrayList<LocalContactsManager.ContactEntity>();

            LocalContactsManager.ContactEntity contactObj = new LocalContactsManager.ContactEntity();
            contactObj.setName(p.getDisplayName());
            contactObj.setMobileNumber(p.getMobileNumber());
            contactList.add(contactObj);
            DirectAddPerson.putContacts(intent, contactList);
            DirectAddPerson.putOtherGroupExtra(intent);
            DirectAddPerson.putTitle(intent, getString(R.string.add_group_member_from_other_group));
            // The request code must match the case in onActivityResult so the result triggers the
            // broadcast and finish.
            startActivityForResult(intent, 4107);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // groupType is already set because onCreate runs before onViewCreated.
        if ("2".equals(groupType)) {
            view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        }
    }

    @Override
    protected final void addFooterViews() {
        // The tip is added only when the target group name is known; the name is filled into the
        // tip string.
        if (!StringUtils.isEmpty(toGroupName)) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_tip, getListView(), false);

            TextView tip = (TextView) view.findViewById(R.id.tip);
            tip.setText(getString(R.string.add_member_existed_tip, toGroupName));
            getListView().addFooterView(view);
        }

    }
}
