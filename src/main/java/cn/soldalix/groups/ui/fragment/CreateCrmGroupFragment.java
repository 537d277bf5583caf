/*
 * Creates a CRM client group from the submit form. submit builds a GroupInfo2 and sends it through
 * CrmManager, and onMessageReceived either opens the client info screen for the created group or
 * reports the error. The submitting flag and the progress dialog span the whole request; they are
 * reset only on failure, because success moves on to the next page. When a parent id is set, a
 * layout with a subtitle is used and the subtitle shows the parent name.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.CRMClientInfoV2;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 创建crm组
 */
public final class CreateCrmGroupFragment extends BaseSubmitFragment {


    /**
     * Read from the arguments and passed unchanged to the client info screen; null when there are
     * no arguments.
     */
    private String parentGroupNumber;
    /**
     * Set once a request is sent; further submits do nothing until a failure reply clears it.
     */
    private boolean submitting;

    public static CreateCrmGroupFragment newInstance(Bundle args) {
        CreateCrmGroupFragment f = new CreateCrmGroupFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A positive parent id selects the layout that has room for the subtitle set in
        // onViewCreated.
        if (getParentId() > 0) {
            return inflater.inflate(R.layout.create_group_with_sub_title, container, false);
        }
        return super.createContentView(inflater, container, savedInstanceState);
    }

    @Override
    protected void submit(String name, String publicValue) {
        if (!submitting) {
            ensureResultHandler();
            GroupInfo2 g = new GroupInfo2();
            g.setName(name);
            // The public value goes into the logo field; type "16" and status "1" are fixed for
            // every group created here.
            g.setLogo(publicValue);
            g.setType("16");
            g.setStatus("1");
            long parentId = getParentId();
            // The parent id is only set when positive, so zero or a negative value means no
            // parent.
            if (parentId > 0) {
                g.setParentId(parentId);
            }
            CrmManager c = new CrmManager(getActivity().getApplicationContext());
            c.updateClientInfo(g, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            // The progress stays up until the reply arrives, and on success it is not dismissed
            // here.
            showProgress(getString(R.string.submitting_data), false);
            submitting = true;
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.create_group_crm_client_title);
    }

    @Override
    protected CharSequence getHint() {
        return getString(R.string.create_group_hint_crm_client_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            parentGroupNumber = args.getString("parent_group_number");
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        int requestCode = response.getRequestInfo().getRequestId();
        switch (requestCode) {
            // Success needs code 1 and a first group with an id, a non-empty name and a non-empty
            // type; the group number may be null. Every other outcome falls through to the error
            // path.
            case 3841: {
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<GroupInfo2> gs = r.getGroups();
                    if (gs != null && !gs.isEmpty()) {
                        GroupInfo2 g = gs.get(0);
                        if (g != null) {
                            Long groupId = g.getId();
                            String name = g.getName();
                            String type = g.getType();
                            if (groupId != null && !StringUtils.isEmpty(name) && !StringUtils.isEmpty(type)) {
                                startNextPage(CRMClientInfoV2.newIntent(getActivity(), String.valueOf(groupId), g.getNumber(), parentGroupNumber));
                                return;
                            }
                        }
                    }
                }
                // Failure clears the progress and the submitting flag so the user can submit
                // again.
                dismissProgress();
                submitting = false;
                UiHelper.showResponseError(this, getActivity(), response, 0);
            }
            break;
            default:
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Matches createContentView: the subtitle is set only for the parent-id layout, with a
        // null name shown as empty.
        if (getParentId() > 0) {
            UiHelper.setSubTitle(this, StringUtils.nullToEmpty(getParentName()));
        }
    }

}
