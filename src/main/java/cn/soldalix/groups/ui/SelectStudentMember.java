/*
 * Hosts StudentMemberFragment for picking students from a source group for a target group.
 * createIntent writes the source group id, number and name, a null group_type, multi_select set to
 * true, filter_ids when non-empty, and the target group number and name. The fragment gets all of
 * these as its arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.StudentMemberFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 选择学生成员
 */
public class SelectStudentMember extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context ctx, String groupId,String groupNumber, String groupName,ArrayList<String> ids,String toGroupNumber,String toGroupName) {
        Intent intent =  new Intent(ctx, SelectStudentMember.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", (String) null);
        // multi_select is always true; this factory offers no way to turn it off.
        intent.putExtra("multi_select", true);
        // Null and empty lists both omit filter_ids.
        if (ids != null && !ids.isEmpty()) {
            intent.putExtra("filter_ids", ids);
        }

        intent.putExtra("to_group_number", toGroupNumber);
        intent.putExtra("to_group_name", toGroupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, StudentMemberFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }


}
