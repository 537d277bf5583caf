/*
 * Hosts the list of inactive members of a group: newIntent stores the group number and name as
 * extras, and onCreate hands that bundle unchanged to GroupUnActiveMemberFragment inside the
 * single content frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupUnActiveMemberFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 非激活用户列表
 */
public class GroupUnActiveMember extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupNumber, String groupName) {
        Intent intent = new Intent(context, GroupUnActiveMember.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adds the fragment only on a fresh start; when the activity is recreated the fragment
        // manager restores the existing one, and the transaction begun above is left uncommitted.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.content_frame, GroupUnActiveMemberFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
