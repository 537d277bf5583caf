package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Main's frame for the group of a school or company (types 11 and 17): the school behind it
 * (SchoolDetailFragment).
 */
public final class SubjectFragment extends BaseFragment {

    private String groupId;
    /** The type of the group shown; Main sets it when the user moves to another group. */
    private String groupType;
    private String shownId;
    private String shownType;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.screens_home_frame);
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showGroup();
    }

    /**
     * The type of the group the frame showed, handed over when another group is chosen; coming
     * back then shows the group afresh if its type changed meanwhile.
     */
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void switchGroup(String groupType, String groupId) {
        this.groupType = groupType;
        this.groupId = groupId;
        if (isAdded() && getView() != null) {
            showGroup();
        }
    }

    private void showGroup() {
        if (StringUtils.isEmpty(groupId)
                || (StringUtils.isEqual(groupId, shownId) && StringUtils.isEqual(groupType, shownType))) {
            return;
        }
        shownId = groupId;
        shownType = groupType;
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.screens_home_frame, SchoolDetailFragment.newInstance(args)).commit();
    }
}
