/*
 * Hosts EnrollGroupFragment in content_frame. createIntent stores the group fields as string
 * extras and, optionally, a list of ids under filter_ids.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.EnrollGroupFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 选报名活动分组
 */
public class SelectEnrollGroup extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupName, String groupType, ArrayList<String> filterIds) {
        Intent intent = new Intent(context, SelectEnrollGroup.class);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        // filter_ids is written only for a non-empty list. A null or empty list leaves the key
        // absent instead of storing an empty list.
        if (filterIds != null && !filterIds.isEmpty()) {
            intent.putExtra("filter_ids", filterIds);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The guard avoids stacking a second fragment over the one restored after a configuration
        // change.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, EnrollGroupFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
