/*
 * Hosts VersionSelectFragment in content_frame and forwards the launching intent's extras as its
 * arguments.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VersionSelectFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 选章节
 */
public class SelectExampleChapter extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only when there is no saved state.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, VersionSelectFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
