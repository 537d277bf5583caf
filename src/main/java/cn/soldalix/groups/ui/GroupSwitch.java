/*
 * Shows GroupMemberPermissionFragment for one group; createIntent packs the group's id, number,
 * name and type, and onCreate forwards the whole extras bundle to the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupMemberPermissionFragment;
import cn.soldalix.hn.yhqjyj.R;

public class GroupSwitch extends MGBaseFragmentActivity {
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,String groupType) {
        Intent i = new Intent(context, GroupSwitch.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name",groupName);
        i.putExtra("group_type",groupType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Intent i = getIntent();
        // Added on first launch only; after recreation the fragment manager restores the existing
        // fragment rather than a duplicate being stacked.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, GroupMemberPermissionFragment.newInstance(i.getExtras())).commit();
        }
    }
}
