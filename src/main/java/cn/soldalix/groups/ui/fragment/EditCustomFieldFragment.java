/*
 * Edits the text of one custom field for a group. The entered text is wrapped in a single MetaData
 * entry of meta type "m_custom", tagged with the group number, and sent through CrmManager for the
 * current user. onMessageReceived matches the reply by request code and finishes the page on
 * success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.CommonResponse;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.util.UiHelper;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public final class EditCustomFieldFragment extends SingleTextEditFragment {

    private String groupNumber;
    private String categoryId;
    private String text;

    public static EditCustomFieldFragment newInstance(Bundle bundle) {
        EditCustomFieldFragment f = new EditCustomFieldFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments hold group_number, category_id and text. text is the starting value used
        // to detect that nothing changed.
        groupNumber = args.getString("group_number");
        categoryId = args.getString("category_id");
        text = args.getString("text");
    }

    @Override
    protected final void returnResult(String text) {
        // Unchanged text closes the page without a request.
        if (StringUtils.isEqual(text, this.text)) {
            closeSelf();
            return;
        }
        MetaData metaData = new MetaData();
        // With no category id the entry is sent without an id; a non-numeric id makes parseLong
        // throw NumberFormatException.
        if (!StringUtils.isEmpty(categoryId)) {
            metaData.setId(Long.parseLong(categoryId));
        }
        metaData.setMetaType("m_custom");
        metaData.setExtension(groupNumber);
        metaData.setObj(text);

        ArrayList<MetaData> list = new ArrayList<MetaData>(1);
        list.add(metaData);
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), false);
        new CrmManager(getActivity().getApplicationContext()).updateClientMembers(list, groupNumber,
                UserInfo.getInstance().getUserId(), new ResponseCallback(this));
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }

        int requestCode = response.getRequest().getRequestCode();
        switch (requestCode) {
            case 3843: {
                dismissProgress();
                CommonResponse res = (CommonResponse) response.getData();
                // A null body or a code other than 1 shows the error and keeps the page open for
                // another try.
                if (res == null || res.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // Success returns an empty Intent as the result.
                finishWithResult(new Intent());
                break;
            }

        }
    }
}
