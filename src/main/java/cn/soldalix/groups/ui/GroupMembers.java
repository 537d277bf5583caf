/*
 * Shows either the plain member list or a member picker for one group, chosen in onCreate by the
 * action_type extra: 1 gives MemberSelectFragment2, and anything else gives GroupMembersFragment.
 * The static helpers build or decorate the intent with picker options, and the whole extras bundle
 * is then handed to the chosen fragment unchanged.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupMembersFragment;
import cn.soldalix.groups.ui.fragment.MemberSelectFragment2;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class GroupMembers extends MGBaseFragmentActivity {
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,String groupType) {
        Intent i = new Intent(context, GroupMembers.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name",groupName);
        i.putExtra("group_type", groupType);
        return i;
    }

    /**
     * Sets action_type to 1 and stores shouldIncludeMe under the multi_select key; selectedIds and
     * filterIds are added only when non-null and non-empty, so an empty list and null both leave
     * the key out.
     */
    public static Intent createMultiSelectIntent(Context context, String groupId, String groupNumber,
                                                 String groupName, boolean shouldIncludeMe, ArrayList<String> selectedIds,
                                                 ArrayList<String> filterIds) {
        // Group type is left null here; createMultiSelectIntentWithType writes it afterwards.
        Intent intent = createIntent(context, groupId, groupNumber, groupName, null);
        intent.putExtra("action_type", 1);
        intent.putExtra("multi_select", shouldIncludeMe);
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
        if (filterIds != null && !filterIds.isEmpty()) {
            intent.putExtra("filter_ids", filterIds);
        }
        return intent;
    }
    public static Intent createMultiSelectIntentWithType(Context context, String groupId, String groupNumber,
                                                 String groupName, boolean shouldIncludeMe, ArrayList<String> selectedIds,
                                                 ArrayList<String> filterIds,String groupType) {
        Intent intent = createMultiSelectIntent(context, groupId, groupNumber, groupName, shouldIncludeMe,selectedIds,filterIds);
        // Overwrites the null group_type stored by createIntent.
        intent.putExtra("group_type",groupType);
        return  intent;
    }

    /**
     * The member picker, as createMultiSelectIntentWithType builds it.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,
                                      boolean shouldIncludeMe, ArrayList<String> selectedIds,
                                      ArrayList<String> filterIds, String groupType) {
        return createMultiSelectIntentWithType(context, groupId, groupNumber, groupName, shouldIncludeMe,
                selectedIds, filterIds, groupType);
    }

    /**
     * Opens the member picker (action type 1) instead of the plain member list.
     */
    public static void enableSelect(Intent intent) {
        intent.putExtra("action_type", 1);
    }

    public static Intent putSelectType(Intent intent, int selectType) {
        return intent.putExtra("select_type", selectType);
    }

    public static Intent putSelectAll(Intent intent, boolean selectAll) {
        return intent.putExtra("select_all", selectAll);
    }

    /**
     * default_show is written as 1; none of these helpers writes any other value for it.
     */
    public static void markDefaultShow(Intent intent) {
        intent.putExtra("default_show", 1);
    }

    /**
     * The maximum is fixed at 5 whatever the caller wants; the int argument is stored as
     * max_count_error_msg.
     */
    public static Intent putMaxCount(Intent intent, int errorStrId) {
        return intent.putExtra("max_count", 5).putExtra("max_count_error_msg", errorStrId);
    }

    public static Intent putShowSelectAll(Intent intent, boolean showSelectAll) {
        return intent.putExtra("show_select_all", showSelectAll);
    }

    /**
     * The key is the camel-case allowEmpty, unlike the underscored keys beside it.
     */
    public static void markAllowEmpty(Intent intent) {
        intent.putExtra("allowEmpty", true);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when UiHelper.handleBackPressed returns false.
        if(!UiHelper.handleBackPressed(this))
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Intent i = getIntent();
        // A missing action_type reads as 0, giving the plain member list; enableSelect or the
        // multi-select builders set it to 1.
        int actionType = i.getIntExtra("action_type", 0);
        // Only on first launch, so recreation keeps the restored fragment rather than adding a
        // second one.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, actionType == 1 ?
            		MemberSelectFragment2.newInstance40(i.getExtras()) :
                    GroupMembersFragment.newInstance(i.getExtras())).commit();
        }
    }
}
