/*
 * Creates a category from one line of text. returnResult builds a MemberItem from the text and the
 * arguments read in onCreate, then sends it through CategoryTransport. onMessageReceived closes
 * the screen with an empty result once the reply with request id 1284 reports code 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class SubmitTextFragment extends SingleTextEditFragment {

    public static int DEFAULT_PAGE_SIZE = 20;

    private String categoryId;
    private String type;
    private String groupNumber;

    /**
     * 添加分类界面
     * <p/>
     * 参数:
     * <ul>
     * <li>group_number:班群号</li>
     * <li>type:分类类型</li>
     * <li>category_id:分类ID</li>
     * </ul>
     */
    public static SubmitTextFragment newInstance(Bundle bundle) {
        SubmitTextFragment f = new SubmitTextFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected final void returnResult(String text) {
        ResourceListResponse.MemberItem i = new ResourceListResponse.MemberItem();
        // The id and group number are set only when non-empty, so a missing category_id sends the
        // item without an id. Type and group number are also passed separately to addCategory, and
        // type is null when its argument is missing.
        if (!StringUtils.isEmpty(categoryId)) {
            i.setId(Long.parseLong(categoryId));
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            i.setGroupNumber(groupNumber);
        }
        i.setType(type);
        i.setStatus("1");
        i.setName(text);
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), true);
        new CategoryTransport(getActivity().getApplicationContext())
                .addCategory(UserInfo.getInstance().getUserId(), type, groupNumber, i, new ResponseCallback(this));
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (isAdded()) {
            // The progress dialog is dismissed for any response before its id is checked, so a
            // reply with an unhandled id also clears it.
            dismissProgress();
            ResponseHeader header = response.getHeader();
            switch (header.getRequestId()) {
                case 1284:
                    ResourceListResponse r = (ResourceListResponse) response.getData();
                    // A failure shows the error and keeps the screen open with the entered text.
                    if (r != null && r.getCode() == 1) {
                        finishWithResult(new Intent());
                    } else {
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
        type = bundle.getString("type");
        if (bundle.containsKey("category_id")) {
            categoryId = bundle.getString("category_id");
        }
    }
}
