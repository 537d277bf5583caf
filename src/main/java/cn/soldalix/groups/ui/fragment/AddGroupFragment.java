/*
 * Lets the user type a name for a new group and submit it. The right title button checks the
 * trimmed name, sends an add-group request through GroupManager with a ResponseCallback bound to
 * this fragment, and shows a progress dialog. The reply comes back into onMessageReceived under
 * header code 256. On status 1 the fragment finishes with an intent carrying the new group's
 * number; on any other status it dismisses the progress dialog and shows the error. onViewCreated
 * has to run before any click, because it binds the name field that onClick reads.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.hn.yhqjyj.R;

public final class AddGroupFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in onViewCreated and read only by onClick, so it is valid only once the view exists.
     */
    private CountEditTextView mNameInput;

    public static AddGroupFragment newInstance(Bundle args) {
        AddGroupFragment fragment = new AddGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_single_text, container, false);
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // A reply can arrive after the fragment has left its activity. Returning here keeps
        // toasts, dialogs and finishing from running without an activity.
        if (!isAdded()) {
            return;
        }

        switch (response.getHeader().getCode()) {
            // add group request
            case 256: {
                GroupResp r = (GroupResp) response.getData();
                // The intent stays null when the reply lists no groups or the first entry is null.
                // finishWithResult is still called in that case, just with null.
                Intent intent = null;
                if (r != null && r.getStatusCode() == 1) {
                    showToastResource(R.string.add_group_entry_add_successful);
                    List<GroupInfo2> list = r.getGroups();
                    if (list != null && !list.isEmpty()) {
                        // Only the first returned group is used. The extra keyed "group_id"
                        // carries the value of GroupManager.getGroupNumber for that group.
                        GroupInfo2 g = list.get(0);
                        if (g != null) {
                            intent = new Intent();
                            intent.putExtra("group_id", GroupManager.getGroupNumber(g));
                        }
                    }
                    finishWithResult(intent);
                } else {
                    // On failure the screen stays open with the typed name, so the user can submit
                    // again.
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            default:
                break;
        }

    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.title_right_img_btn: {
                String name = mNameInput.getEditText().getText().toString().trim();
                // The check runs on the trimmed text, so a name of only spaces counts as empty.
                // For example, "   " becomes "", which shows the hint toast and sends no request.
                if (StringUtils.isEmpty(name)) {
                    showToast(getString(R.string.hint_input_what,
                            getString(R.string.add_group_name_toast)));
                    return;
                }
                ensureResultHandler();
                GroupInfo2 g = new GroupInfo2();
                g.setName(name);
                g.setStatus("1");
                // A new manager is built for each submit from the application context. The reply
                // reaches this fragment through the callback, not through the manager.
                GroupManager mgr = new GroupManager(getActivity().getApplicationContext());
                mgr.addGroup(g, UserInfo.getInstance().getUserId(),
                        new ResponseCallback(this));
                showProgress(getString(R.string.add_group_entry_adding), false);
                break;
            }

            default:
                break;
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        UiHelper.setTitle(this, R.string.join_add_group);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);

        mNameInput = (CountEditTextView) view.findViewById(R.id.edit);
        mNameInput.setHintText(getString(R.string.hint_input_what,
                getString(R.string.add_group_name_toast)));
        // The input is capped at 10 characters by the view itself; onClick does not check the
        // length again.
        mNameInput.setLimit(10);
    }
}
