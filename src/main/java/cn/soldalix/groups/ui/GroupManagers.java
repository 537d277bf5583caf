/*
 * Shows GroupManagersFragment for one group. createIntent packs the group's id, number, name and
 * type, and putParentInfo can add a parent group's details to the same intent. onCreate then
 * forwards all extras to the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupManagersFragment;
import cn.soldalix.hn.yhqjyj.R;

public class GroupManagers extends MGBaseFragmentActivity {
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,String groupType) {
        Intent i = new Intent(context, GroupManagers.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name",groupName);
        i.putExtra("group_type", groupType);
        return i;
    }

    /**
     * Returns the same intent it was given, so calls can chain; parentRelationId is stored under
     * the parent_group_number key.
     */
    public static Intent putParentInfo(Intent i, String parentId, String parentRelationId, String parentName,String parentGroupType) {
        return i.putExtra("parent_id", parentId).
                putExtra("parent_group_number", parentRelationId).
                putExtra("parent_group_name",parentName).
                putExtra("parent_group_type", parentGroupType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Intent i = getIntent();
        // Added on first launch only, so the restored fragment is kept after recreation.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, GroupManagersFragment.newInstance(i.getExtras())).commit();
        }
    }
}
