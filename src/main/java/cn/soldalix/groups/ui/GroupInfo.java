/*
 * Shows GroupInfoFragment2 for one group, reached either with an id and number or from search
 * results carrying the group and relation info as strings. onCreate reads the same keys on both
 * paths and lets absent extras come through as null or false.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupInfoFragment2;
import cn.soldalix.hn.yhqjyj.R;

public class GroupInfo extends MGBaseFragmentActivity {

    /**
     * The group's id and number; the fragment gets null info strings and from_search false.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber) {
        Intent i = new Intent(context, GroupInfo.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        return i;
    }

    /**
     * No group_number is put here, so the fragment's group_number argument is null on this path.
     */
    public static Intent createIntentFromSearch(Context context, String groupId, String groupInfo, String relationInfo) {
        Intent i = new Intent(context, GroupInfo.class);
        i.putExtra("group_id", groupId);
        i.putExtra("from_search", true);
        i.putExtra("group_info_string", groupInfo);
        i.putExtra("relation_info_string", relationInfo);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Intent i = getIntent();
        // Built on every onCreate, including after recreation, but committed only on first launch.
        GroupInfoFragment2 f = GroupInfoFragment2.newInstance(i.getStringExtra("group_id"),
                i.getStringExtra("group_info_string"),
                i.getStringExtra("relation_info_string"),
                i.getBooleanExtra("from_search", false));
        // The number lets a group that is not stored here be asked for by number.
        f.getArguments().putString("group_number", i.getStringExtra("group_number"));
        // After recreation the fragment manager restores the earlier fragment, so the new one
        // built above goes unused.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, f).commit();
        }
    }
}
