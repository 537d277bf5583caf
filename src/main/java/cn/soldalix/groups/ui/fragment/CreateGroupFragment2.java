/*
 * Turns the base submit form's input into a group creation request and moves on to the member
 * screen once the reply names the new group. submit builds a GroupInfo2, lets onPrepareSubmit
 * adjust it and sends it through GroupManager; onMessageReceived handles the reply with request id
 * 256. mSubmitted links the two: it blocks repeat submissions while a request is pending and is
 * cleared only when the reply fails.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.AddMembers;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Form that creates a group from an entered name and logo url. On success it opens the add-members
 * screen for the new group. submit and onMessageReceived are final, so subclasses can change the request
 * only through onPrepareSubmit.
 */
public class CreateGroupFragment2 extends BaseSubmitFragment {

    /**
     * Set once a request is sent and cleared only on a failed reply, so a tap during a pending
     * request does nothing; after a success it stays true.
     */
    private boolean mSubmitted;

    /**
     * 创建班群界面
     */
    public static CreateGroupFragment2 newInstance(Bundle bundle) {
        CreateGroupFragment2 f = new CreateGroupFragment2();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.create_group_group_title);
    }

    @Override
    protected CharSequence getHintText() {
        return getString(R.string.create_group_hint_group_name);
    }

    /**
     * Called after the name, logo and status "1" are set and before sending, so an override may
     * change those fields.
     */
    protected void onPrepareSubmit(GroupInfo2 groupInfo) {
    }

    @Override
    protected final void submit(String input, String url) {
        // Repeated calls are ignored while a request is pending.
        if (!mSubmitted) {
            ensureResultHandler();
            GroupInfo2 groupInfo = new GroupInfo2();
            groupInfo.setName(input);
            groupInfo.setLogo(url);
            groupInfo.setStatus("1");
            onPrepareSubmit(groupInfo);
            new GroupManager(getActivity().getApplicationContext())
                    .addGroup(groupInfo, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            showProgress(getString(R.string.submitting_data), false);
            mSubmitted = true;
        }
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (isAdded()) {
            ResponseHeader header = response.getHeader();
            switch (header.getRequestId()) {
                case 256:
                    GroupResp gr = (GroupResp) response.getData();
                    if (gr != null && gr.getCode() == 1) {
                        List<GroupInfo2> list = gr.getGroups();
                        // Success needs code 1, a non-empty group list, and a first group with an
                        // id, a number and a type; if any of these is missing, control falls
                        // through to the error path below even when the code is 1.
                        if (list != null && !list.isEmpty()) {
                            GroupInfo2 group = list.get(0);
                            if (group != null) {
                                Long id = group.getId();
                                String groupNumber = group.getNumber();
                                String type = group.getType();
                                // 创建班群成功之后，进入添加成员界面
                                if (id != null && !StringUtils.isEmpty(groupNumber) && !StringUtils.isEmpty(type)) {
                                    String name = group.getName();
                                    // The current user's id is the only entry in the list handed
                                    // to the member screen.
                                    ArrayList<String> data = new ArrayList<String>();
                                    data.add(UserInfo.getInstance().getUserId());
                                    Intent intent = AddMembers.newIntent(getActivity(),
                                            String.valueOf(id), groupNumber, name, type, data);
                                    startNextPage(intent);
                                    // Returns without dismissing the progress dialog and leaves
                                    // mSubmitted true.
                                    return;
                                }
                            }
                        }
                    }
                    dismissProgress();
                    mSubmitted = false;
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
            }
        }
    }
}
