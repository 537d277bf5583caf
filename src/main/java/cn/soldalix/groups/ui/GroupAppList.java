/*
 * Shows GroupSearchFragment in the shared content_frame layout and forwards whatever extras the
 * launching intent carries; no createIntent helper here builds them.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupSearchFragment;
import cn.soldalix.hn.yhqjyj.R;

public class GroupAppList extends MGBaseFragmentActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Intent i = getIntent();

        // First launch only, so recreation does not stack a second fragment on top of the restored
        // one.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, GroupSearchFragment.newInstance(i.getExtras())).commit();
        }
    }
}
