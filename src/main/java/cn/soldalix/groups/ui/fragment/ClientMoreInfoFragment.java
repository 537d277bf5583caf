/*
 * Shows a client group's stage details in a ClientStageView and adds a title-bar text button that
 * opens the client manager screen. onCreate reads the group id, number and name from the
 * arguments. onViewCreated finds the stage view and sets the title, and onActivityCreated then
 * binds the view to the group and the current user. Results for request codes 36864 through 36867
 * go back to the stage view, which is released when the fragment's view is destroyed.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.ClientActivityManager;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ClientStageView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class ClientMoreInfoFragment extends BaseFragment
    implements View.OnClickListener {

    /**
     * Assigned in onViewCreated and used by onActivityCreated and onActivityResult, which both run
     * after it.
     */
    private ClientStageView stageView;
    private String groupId;
    private String groupName;
    private String groupNumber;

    /**
     * Arguments should carry group_id, group_number and group_name; a missing key leaves the
     * matching field null.
     */
    public static ClientMoreInfoFragment newInstance(Bundle bundle) {
        ClientMoreInfoFragment f = new ClientMoreInfoFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so stageView is already set; the last argument is false here,
        // while GroupInfoFragment passes true.
        stageView.bindStage(this, groupId, groupNumber, UserInfo.getInstance().getUserId(), false);

        UiHelper.setRightTextButton(getView(), R.string.crm_client_info_manager, this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with one of the four stage request codes reach the stage view;
        // cancelled results and other codes go to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 36864:
            case 36865:
            case 36866:
            case 36867:
                stageView.handleActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
                break;
            }

            case R.id.title_right_btn: {
                // The manager screen is opened with the group number alone, not the group id.
                startActivity(ClientActivityManager.newIntent(getActivity(), groupNumber));
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
        }
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_client_more_info, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        // Without a group_name argument the layout's own title is kept.
        if (groupName != null) {
            UiHelper.setTitle(this, groupName);
        }
        stageView = (ClientStageView) view.findViewById(R.id.stage_view);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (stageView != null) {
            stageView.release();
        }
    }
}
