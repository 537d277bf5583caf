/*
 * Submits one edited text, either as a new category under a group or as a new group name, chosen
 * by the "edit" argument. returnResult receives the text from the base edit form and sends the
 * matching GroupManager request. onMessageReceived finishes the screen when the reply with request
 * id 263 or 279 reports code 1.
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
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class EditGroupFieldFragment extends SingleTextEditFragment {

    public static String EDIT_KEY = "edit";
    /**
     * Original text from the "text" argument; in edit mode, a new value equal to it closes the
     * screen without a request.
     */
    public String text;
    private boolean editable;
    /**
     * Edited name kept until the 263 reply, which returns it to the caller under "text".
     */
    private String pendingValue;
    private String groupNumber;
    private String groupId;

    /**
     * 添加分类或编辑班群名称界面
     * <p/>
     * 参数:
     * <ul>
     * <li>text:内容文本</li>
     * <li>group_id:班群ID</li>
     * <li>group_number:班群号</li>
     * <li>edit:是否编辑班群名称</li>
     * </ul>
     */
    public static EditGroupFieldFragment newInstance(Bundle bundle) {
        EditGroupFieldFragment f = new EditGroupFieldFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected final void returnResult(String text) {
        // In category mode, a GroupInfo2 of type "18" is named by the text and gets groupId as its
        // parent id. Long.parseLong throws NumberFormatException if "group_id" is missing or not
        // numeric. The request is sent with id 279, the id whose reply closes the screen.
        if (!editable) {
            // 添加分类
            GroupInfo2 categoryInfo = new GroupInfo2();
            categoryInfo.setType("18");
            categoryInfo.setName(text);
            categoryInfo.setParentId(Long.parseLong(groupId));
            categoryInfo.setStatus("1");
            showProgress(getString(R.string.submitting_data), false);
            ensureResultHandler();
            new GroupManager(getActivity().getApplicationContext())
                    .addGroupMember(279,
                            categoryInfo, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        } else {
            // 编辑班群名称
            if (StringUtils.isEqual(text, this.text)) {
                closeSelf();
                return;
            }
            ensureResultHandler();
            new GroupManager(getActivity().getApplicationContext())
                    .addMemberWithInfo(Long.parseLong(groupId),
                            text, null, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            showProgress(getString(R.string.submitting_data), false);
            pendingValue = text;
        }
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (isAdded()) {
            ResponseHeader header = response.getHeader();
            switch (header.getRequestId()) {
                case 263:
                case 279:
                    dismissProgress();
                    GroupResp gr = (GroupResp) response.getData();
                    if (gr != null && gr.getCode() == 1) {
                        // The 263 reply returns the new name to the caller, and the 279 reply
                        // closes the screen with no result intent. Any failure dismisses the
                        // progress dialog, shows the error and keeps the screen open.
                        if (263 == header.getRequestId()) {
                            Intent intent = new Intent();
                            intent.putExtra("text", pendingValue);
                            finishWithResult(intent);
                        } else {
                            closeSelf();
                        }
                    } else {
                        UiHelper.showResponseError(this, getActivity().getApplicationContext(), response, 0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            editable = bundle.getBoolean(EDIT_KEY, false);
            text = bundle.getString("text");
        }
    }
}
