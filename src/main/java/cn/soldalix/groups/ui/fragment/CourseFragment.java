/*
 * Hosts a course group's category outline as a child fragment, in a frame it makes itself.
 * switchGroup records the group and shows it at once if the view exists; otherwise
 * onActivityCreated shows it later. showGroup replaces the child only when the group number
 * differs from the one already shown. It passes on the group's id, number, stored name and the
 * type "6".
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Main's frame for a course group (type 6): the course's outline of categories
 * (CourseCategoryFragment) of the group last switched to.
 */
public final class CourseFragment extends BaseFragment {

    private String groupId;
    private String groupNumber;
    /**
     * The group number whose outline is in the frame. It keeps showGroup from rebuilding for the
     * same group: a second switchGroup("7", "100") after the first does nothing.
     */
    private String shownNumber;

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
     * Shows the course of the group; its category list is made anew only for another group.
     */
    public void switchGroup(String groupId, String groupNumber) {
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        // Before the view exists the group is only recorded, and onActivityCreated shows it.
        if (isAdded() && getView() != null) {
            showGroup();
        }
    }

    private void showGroup() {
        if (StringUtils.isEmpty(groupNumber) || StringUtils.isEqual(groupNumber, shownNumber)) {
            return;
        }
        shownNumber = groupNumber;
        DbSqlUtils.GroupInfo2 group = DbSqlUtils.GroupInfo2.queryByNumber(getActivity(),
                DbTables.GroupContract.CONTENT_URI, groupNumber, UserInfo.getInstance().getUserId());
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_number", groupNumber);
        // The name comes from this user's stored group; with no stored row it is null.
        args.putString("group_name", group == null ? null : group.getGroupName());
        args.putString("group_type", "6");
        getChildFragmentManager().beginTransaction()
                .replace(R.id.screens_home_frame, CourseCategoryFragment.newInstance(args)).commit();
    }
}
