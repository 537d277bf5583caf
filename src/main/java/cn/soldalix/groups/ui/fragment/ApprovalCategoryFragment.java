/*
 * Shows the approval categories from the shared select base class and, when one is tapped, saves
 * it to the server as the group's "m_category" value. The tap records the chosen id and name,
 * builds a one-entry MetaData list and sends it through CrmManager with this fragment as the
 * response callback. onMessageReceived then handles the reply. On success it finishes with the
 * stored id and name. On failure it dismisses the progress dialog and shows the error, so the user
 * can tap again.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CommonResponse;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 审批类型管理器
 */
public final class ApprovalCategoryFragment extends BaseSelectFragment {

    /**
     * Set in onItemClick just before the update is sent and read back in onMessageReceived. The
     * result therefore carries the item that was submitted, not whatever is selected when the
     * reply arrives.
     */
    private String categoryId;
    private String categoryName;

    /**
     * 创建审批类型管理器。
     *
     * @param args 传递给审批类型管理器的参数
     *
     * @return 审批类型管理器
     */
    public static ApprovalCategoryFragment newInstance(Bundle args) {
        ApprovalCategoryFragment f = new ApprovalCategoryFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * 得到标题资源ID
     *
     * @return 标题资源ID
     */
    @Override
    protected final int getTitleRes() {
        return R.string.crm_client_info_category_title;
    }

    /**
     * 处理请求返回的消息。
     *
     * @param response 请求返回的消息
     */
    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }

        // Only request id 3843 is handled here; any other id gets just the base-class handling.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 3843:
                CommonResponse rs = (CommonResponse) response.getData();
                // A code of 1 is treated as success. A null body or any other code takes the error
                // branch.
                if (rs != null && rs.getCode() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("category_id", categoryId);
                    intent.putExtra("category_name", categoryName);
                    // On success the progress dialog is not dismissed here; the fragment ends with
                    // the result instead.
                    finishWithResult(intent);
                } else {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
        }
    }

    @Override
    protected final String getCategoryType() {
        return "21";
    }

    @Override
    protected final int getAddTitleRes() {
        return R.string. add_approval_type_title;
    }

    @Override
    protected final String getHintText() {
        return getString(R.string.edit_approval_category_hint);

    }

    @Override
    protected final int getToastRes() {
        return R.string. edit_approval_category_toast;
    }

    @Override
    protected final String getToastText() {
        return getString(R.string.edit_approval_category_toast);

    }

    @Override
    protected final String getEditTitle() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected final String getTypeTip() {
        return getString(R.string.edit_system_category_approval_type_tip);
    }

    @Override
    protected final String getDialogTitle() {
        return getString(R.string.edit_approval_category_title);

    }

    @Override
    protected final String getDeleteHint() {
        return getString(R.string.edit_category_approval_del);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows come before the data rows in the adapter. With one header, position 0
            // gives -1 and is ignored, and position 1 maps to the first category.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        if (item != null) {
            Long itemId = item.getId();
            // A category without an id cannot be written to the server, so the tap is dropped
            // before any state changes.
            if (itemId == null) {
                return;
            }

            categoryId = String.valueOf(itemId);
            categoryName = item.getName();

            // 提交数据准备
            MetaData metaData = new MetaData();
            // The server stores the category as one key/value entry tied to this group: the key is
            // fixed, the item id is the id and the item name is the value.
            metaData.setKey("m_category");
            metaData.setGroupNumber(getGroupNumber());
            metaData.setId(itemId);
            metaData.setValue(item.getName());

            ArrayList<MetaData> list = new ArrayList<MetaData>(1);
            list.add(metaData);

            //提交到服务器
            ensureResultHandler();
            showProgress(getString(R.string.submitting_data), false);
            CrmManager manager = new CrmManager(getActivity().getApplicationContext());
            // The reply comes back asynchronously to onMessageReceived. The progress dialog stays
            // up until that reply arrives.
            manager.updateClientMembers(list, getGroupNumber(), UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        }
    }
}
