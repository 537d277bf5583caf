/*
 * Hosts SearchInGroupBaseFragment in content_frame with the launch extras as its arguments.
 * createIntent fills in the group id, number, name and type.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SearchInGroupBaseFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SearchInGroupBaseInfo extends MGBaseFragmentActivity {

    /**
     * putExtra returns the same Intent it was called on, so this chain builds one intent that
     * carries all four string extras.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        return new Intent(context, SearchInGroupBaseInfo.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The check prevents a second fragment from being added over the one the FragmentManager
        // restores after a configuration change.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, SearchInGroupBaseFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
