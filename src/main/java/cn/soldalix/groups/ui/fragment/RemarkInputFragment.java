/*
 * Collects a typed value and a validate code and submits them as a one-user save request tied to a
 * group. submit builds the request from the group id in the arguments and sends it through
 * UserManager. The reply arrives later in onMessageReceived, which finishes with the typed text on
 * code 1 and shows an error otherwise. groupId is only set in onActivityCreated, so submit depends
 * on that step having run.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CourseSubmitInfo;
import cn.soldalix.groups.logic.transport.data.UserListRequest;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public final class RemarkInputFragment extends BaseInputFragment {

    private String groupId;
    private String text;

    /**
     * "group_id" must be a decimal number string, because submit passes it to Long.parseLong.
     */
    public static RemarkInputFragment newInstance(String groupId, String title) {
        RemarkInputFragment fRemarkInputFragment = new RemarkInputFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupId);
        bundle.putString("title", title);
        fRemarkInputFragment.setArguments(bundle);
        return fRemarkInputFragment;
    }

    @Override
    protected void bindTitle(View view, String title) {
        TextView titleTv = (TextView) view.findViewById(R.id.title_text);
        titleTv.setText(StringUtils.nullToEmpty(title));
        UiHelper.setRightButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void submit(String input, String validateCode) {
        // The input is stored in a field so that onMessageReceived can return the same text once
        // the reply arrives.
        text = input;
        UserListRequest request = new UserListRequest();
        ArrayList<UserListRequest.UserProfile> users = new ArrayList<UserListRequest.UserProfile>();
        UserListRequest.UserProfile profile = new UserListRequest.UserProfile();
        // Long.parseLong throws NumberFormatException when groupId is null or not numeric. That
        // happens before showLoading runs or any request is sent.
        profile.setId(Long.parseLong(groupId));
        profile.setMobile(text);
        profile.setValidateCode(validateCode);
        profile.setStatus("1");
        users.add(profile);
        request.setUsers(users);
        showLoading();
        // The callback is bound to this fragment, so the reply is delivered to onMessageReceived.
        ResponseCallback responseCallback = new ResponseCallback(this);
        CourseSubmitInfo info = new CourseSubmitInfo();
        info.setGroupId(groupId);
        info.setMobile(text);
        // The reply is handled in onMessageReceived under request type 6.
        new UserManager(getActivity()).requestSaveUserInfo(request, info, responseCallback);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // A reply can arrive after the fragment has been detached. The isAdded check keeps
        // getActivity and finishWithResult from running in that case.
        if(isAdded()) {
            switch (response.getRequestInfo().getType()) {
                case 6:
                    AvatarUploadResponse r = (AvatarUploadResponse) response.getData();
                    // A null body, or any code other than 1, goes to the error display along with
                    // the whole response.
                    if (r != null && r.getCode() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("text", text);
                        finishWithResult(intent);
                    }
                    else {
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // groupId is assigned only here. If submit ran before this point, it would parse null.
        groupId = getArguments().getString("group_id");
    }
}
