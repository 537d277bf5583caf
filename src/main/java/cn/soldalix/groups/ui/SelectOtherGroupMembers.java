/*
 * Hosts AddMemberFromGroupFragment to pick members from a source group for a target group.
 * createIntent fills in the source group fields, turns multi_select on, adds filter_ids when
 * given, and records the target group number and name. setSelectType can then add select_type to
 * the same intent before launch.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddMemberFromGroupFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 选择其他群的成员
 */
public class SelectOtherGroupMembers extends MGBaseFragmentActivity{
    public static Intent createIntent(Context ctx, String groupId,String groupNumber, String groupName,ArrayList<String> ids,String toGroupNumber,String toGroupName) {
        Intent intent =  new Intent(ctx, SelectOtherGroupMembers.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", (String) null);
        intent.putExtra("multi_select", true);
        // filter_ids is stored only for a non-empty list; null and empty lists both omit it.
        if (ids != null && !ids.isEmpty()) {
            intent.putExtra("filter_ids", ids);
        }

        intent.putExtra("to_group_number", toGroupNumber);
        intent.putExtra("to_group_name", toGroupName);
        return intent;
    }

    /**
     * Returns the same intent it modified, so the call can be chained, and stores the int 5 under
     * select_type.
     */
    public static Intent setSelectType(Intent intent) {
        return intent.putExtra("select_type", 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, AddMemberFromGroupFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

}
