/*
 * Hosts the join-group screen; with no intent factory of its own, it forwards whatever extras the
 * caller put on the launch intent to JoinGroupFragment.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.JoinGroupFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 加入群
 */
public class JoinGroup extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (savedInstanceState == null) {
            // getExtras() returns null when the launch intent carries no extras, and that null is
            // what the fragment factory then receives.
            fragmentTransaction.add(R.id.content_frame, JoinGroupFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
