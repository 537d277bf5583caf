/*
 * Lists GroupListLoader2 group entries under a sub-titled view so the user can open one of them
 * and pick members to add to a target group. onCreate copies the target group's number, name and
 * optional filter ids, and onItemsLoaded removes the target group from the loaded entries. A tap
 * opens SelectOtherGroupMembers with both the chosen group and the target, and an OK result under
 * request code 4107 ends this screen with that data.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.list.GroupListLoader2;
import cn.soldalix.groups.ui.SelectOtherGroupMembers;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class GroupMemberListFragment extends ContactPickerFragment {
    private String groupName;
    private String groupNumber;
    private ArrayList<String> filterIds;

    public static GroupMemberListFragment newInstance(Bundle args) {
        GroupMemberListFragment f = new GroupMemberListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_list_with_sub_title, container, false);
    }

    @Override
    protected final String getEmptyTitle() {
        return getString(R.string.add_group_member_from_other_group);
    }

    @Override
    protected final boolean shouldShowContactHeader() {
        return false;
    }

    /**
     * Removes, in place, the first entry whose number equals the target group, so the list never
     * offers the group being added to. The loop stops right after the removal, so it does not go
     * on iterating a list it has just changed. Nothing is done when the number is empty or the
     * list is null or empty.
     */
    @Override
    protected final void onItemsLoaded(ArrayList<GroupListLoader2.GroupEntry> groups) {
        if (!StringUtils.isEmpty(groupNumber)
                && (groups != null) && !groups.isEmpty()) {
            for (GroupListLoader2.GroupEntry g : groups) {
                if (StringUtils.equals(g.getNumber(), groupNumber)) {
                    groups.remove(g);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            if (args.containsKey("filter_ids")) {
                filterIds = args.getStringArrayList("filter_ids");
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (groupName != null) {
            UiHelper.setSubTitle(this, groupName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4107:
                    finishWithResult(data);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows, and subclasses such as AddMembersEntryFragment add them.
        // The header count is therefore read from the list on every tap, and any position below it
        // is ignored.
        int headerViewsCount = 0;
        if (parent instanceof ListView) {
            headerViewsCount = ((ListView) parent).getHeaderViewsCount();
        }
        if (position - headerViewsCount < 0) {
            return;
        }

        GroupListLoader2.GroupEntry item = (GroupListLoader2.GroupEntry) parent.getItemAtPosition(position);
        if (null == item) {
            return;
        }

        // filterIds is null when no "filter_ids" argument was given.
        Intent intent = SelectOtherGroupMembers.createIntent(getActivity(), item.getId(),
                item.getNumber(), item.getName(), filterIds, groupNumber, groupName);
        startActivityForResult(intent, 4107);
    }
}
