/*
 * Opens GroupMembersDeleteFragment to remove members from a group. The Intent carries the group
 * fields, a multi_select flag and filter_ids, and the fragment gets the whole extras Bundle on
 * first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupMembersDeleteFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 删除群组成员
 *
 *@see cn.soldalix.groups.ui.fragment.GroupMembersDeleteFragment
 */
public class RemoveGroupMembers extends MGBaseFragmentActivity {

    public static Intent buildIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, ArrayList<String> filterIds) {
        Intent intent = new Intent(context, RemoveGroupMembers.class)
            .putExtra("group_id", groupId)
            .putExtra("group_number", groupNumber)
            .putExtra("group_name", groupName)
            .putExtra("group_type", groupType);
        // multi_select is always true from this builder, so callers cannot request single
        // selection through it.
        intent.putExtra("multi_select", true);
        // filterIds is stored as given and may be null; it is not copied or checked for duplicates
        // here.
        intent.putExtra("filter_ids", filterIds);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Fragment fragment = GroupMembersDeleteFragment.newInstance(getIntent().getExtras());
        // Without this check a recreated activity would add a second delete fragment over the one
        // the fragment manager restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }
}
