/*
 * Takes one line of text through the editing UI inherited from SingleTextEditFragment and saves it
 * for the group named by the "group_id" argument. returnResult wraps the text in a one-entry
 * UserListRequest and a CourseSubmitInfo, then sends both through UserManager. onMessageReceived
 * handles the reply with request id 6: on success it returns the text to the caller in an Intent,
 * and otherwise it shows an error. The text is held in inputText between the two steps so it is
 * still available when the reply arrives.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CourseSubmitInfo;
import cn.soldalix.groups.logic.transport.data.UserListRequest;
import cn.soldalix.groups.util.UiHelper;

import java.util.ArrayList;

public final class CourseSubmitFragment extends SingleTextEditFragment {

    /**
     * Read from the arguments in onActivityCreated; while it is null or empty, returnResult does
     * nothing.
     */
    public String groupId;
    /**
     * Set just before the request is sent and read again when the reply comes back, to fill the
     * result Intent.
     */
    public String inputText;
    public static int pageSize = 20;

    public static CourseSubmitFragment newInstance14(Bundle bundle) {
        CourseSubmitFragment fragment = new CourseSubmitFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        groupId = args.getString("group_id");
    }

    @Override
    protected void returnResult(String newValue) {
        // This guard also keeps a null or empty id away from the Long.parseLong call below.
        if (StringUtils.isEmpty(groupId)) {
            return;
        }

        inputText = newValue;

        UserListRequest request = new UserListRequest();
        UserListRequest.UserProfile userProfile = new UserListRequest.UserProfile();
        ArrayList<UserListRequest.UserProfile> list = new ArrayList<UserListRequest.UserProfile>();
        // The profile carries the group id as its id and the new text as its name, and the list
        // always holds exactly this one profile.
        userProfile.setId(Long.parseLong(groupId));
        userProfile.setName(newValue);
        userProfile.setType("1");
        list.add(userProfile);
        request.setUsers(list);

        // Every request sent with a ResponseCallback(this) in these fragments is preceded by
        // ensureResultHandler.
        ensureResultHandler();
        CourseSubmitInfo info = new CourseSubmitInfo();
        info.setGroupId(groupId);
        info.setText(newValue);
        // The reply is routed back to onMessageReceived through the ResponseCallback bound to this
        // fragment.
        new UserManager(getActivity()).requestSaveUserInfo(request, info, new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        // Replies that arrive after the fragment has left its activity are dropped, because the
        // branches below use getActivity().
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 6:
                AvatarUploadResponse resp = (AvatarUploadResponse) response.getData();
                // A null payload, or any code other than 1, takes the error branch.
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = new Intent();
                    // The caller reads the saved text back under the "text" extra.
                    intent.putExtra("text", inputText);
                    finishWithResult(intent);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
        }
    }


}
