/*
 * Manages member permissions for a group: newIntent records the group id, number, name and type,
 * and onCreate forwards those extras to GroupMemberPermissionFragment2 in the content frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupMemberPermissionFragment2;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 成员权限管理
 */
public class MemberPermissionManager extends MGBaseFragmentActivity {

    /**
     * Four strings in one row let the compiler miss a swap; the order is id, number, name, type.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = new Intent(context, MemberPermissionManager.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adds the fragment only when there is no saved state, because the fragment manager
        // restores it otherwise.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.content_frame, GroupMemberPermissionFragment2.newInstance(getIntent().getExtras())).commit();
        }
    }
}
