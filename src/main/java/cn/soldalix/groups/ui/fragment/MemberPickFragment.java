/*
 * Extends the class group list so that tapping a group fetches that group's members and hands them
 * to PublishEvaluation. onItemClick shows progress and sends a member query. onTransportResult
 * receives the reply, hides the progress and starts PublishEvaluation for a result with request
 * code 1. When that page returns OK, onActivityResult finishes this page with an empty result
 * intent. The group name and message type come from the arguments in onCreate.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.list.GroupListLoader2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.PublishEvaluation;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 群组成员选择
 *
 */
public final class MemberPickFragment extends ClassGroupListFragment {

    /** 群组名 */
    private String groupName;

    /** 消息类型 */
    private String messageType;

    /**
     * 创建页面实例
     *
     * @param args 页面参数. 参数定义见 {@link ClassGroupListFragment}
     * @return 页面实例
     */
    public static MemberPickFragment newInstance(Bundle args) {
        MemberPickFragment f = new MemberPickFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final void onTransportResult(TransportResponse response) {
        super.onTransportResult(response);
        // Replies arriving after the fragment is detached are dropped, because the handling below
        // needs getActivity.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequest().getType()) {
            // 成员列表
            case 261:
                // The progress shown in onItemClick is dismissed for every reply of this type,
                // whether it succeeded or failed.
                dismissProgress();
                GroupResp ret = (GroupResp) response.getData();
                if (ret != null && ret.getCode() == 1) {
                    ArrayList<UserInfo2> userInfos = (ArrayList<UserInfo2>) ret.getMembers();
                    // An empty member list shows a tip instead of opening PublishEvaluation with
                    // no members.
                    if (userInfos == null || userInfos.isEmpty()) {
                        showToastResource(R.string.class_group_member_empty_tip);
                    } else {
                        Intent pickIntent = PublishEvaluation.newIntent(getActivity(), groupId, groupName, groupNumber, messageType, userInfos);
                        startActivityForResult(pickIntent, 1);
                    }
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the header count belong to list header views, not to group entries, so
        // those taps are ignored; with one header, for example, position 0 is skipped.
        if ((parent instanceof ListView) && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        GroupListLoader2.GroupEntry entry = (GroupListLoader2.GroupEntry) parent.getItemAtPosition(position);
        if (entry != null) {
            showProgress(getString(R.string.loading_more), true);
            ensureResultHandler();

            String userId = UserInfo.getInstance().getUserId();
            // The member query passes 0L as the timestamp, together with a path template that has
            // one string and one integer placeholder.
            new GroupManager(getActivity()).queryWithPath(userId, entry.getId(), entry.getNumber(),
                    "/rest/group/query/member/%1$s.json?ts=%2$d&version=n", 0L, new ResponseCallback(this));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK go to the superclass unchanged; only an OK result for request
        // code 1, used when PublishEvaluation was started, closes this page.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                Intent intent = new Intent();
                finishWithResult(intent);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must not be null here, because the bundle is read without a check.
        groupName = args.getString("group_name");
        messageType = args.getString("message_type");
    }
}
