/*
 * Hosts SchoolListFragment and passes the launching intent's extras through unchanged. There is no
 * factory method, so the caller decides which extras are present, if any.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SchoolListFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SelectSchoolList extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);


        // Skipped on recreation to avoid a second fragment over the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, SchoolListFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
