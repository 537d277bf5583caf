package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddMembersEntryFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 添加成员: the ways to add members to a group. The ids of current members go under filter_ids so
 * the pickers leave them out; a picker's OK result closes this screen with the same data.
 */
public class AddMembers extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String groupType, ArrayList<String> filterIds) {
        Intent intent = new Intent(context, AddMembers.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        if (filterIds != null && !filterIds.isEmpty()) {
            intent.putExtra("filter_ids", filterIds);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, AddMembersEntryFragment.newInstance49(getIntent().getExtras()))
                    .commit();
        }
    }
}
