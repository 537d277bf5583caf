/*
 * Hosts GroupMembersFragment2 in content_frame and forwards whatever extras the launching intent
 * carries. There is no intent factory here, so callers put the extras on the intent themselves.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupMembersFragment2;
import cn.soldalix.hn.yhqjyj.R;

public class SearchInGroup extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Skipped on recreation, when the restored fragment is already attached to content_frame.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, GroupMembersFragment2.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
