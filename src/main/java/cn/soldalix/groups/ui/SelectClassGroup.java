/*
 * Hosts MemberPickFragment in content_frame with the launch intent's extras as its arguments.
 * createIntent stores four strings under group_id, group_number, group_name and message_type.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MemberPickFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SelectClassGroup extends MGBaseFragmentActivity {

    /**
     * The fourth argument is stored under message_type. This factory sets no group_type key.
     */
    public static Intent createIntent(Context ctx, String groupNumber, String groupId, String groupName, String groupType) {
        Intent i = new Intent(ctx, SelectClassGroup.class);
        i.putExtra("group_id", groupNumber);
        i.putExtra("group_number", groupId);
        i.putExtra("group_name", groupName);
        i.putExtra("message_type", groupType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only when there is no saved state, because the FragmentManager
        // restores the earlier one.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, MemberPickFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
