/*
 * Hosts PickerFragment in content_frame and passes it the launching intent's extras. Callers set
 * those extras directly.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PickerFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 选择客戶
 */
public class SelectClientList extends MGBaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // replace runs on every onCreate, recreation included, so any fragment restored into
        // content_frame is swapped for a fresh PickerFragment built from the launch extras.
        ft.replace(R.id.content_frame, PickerFragment.newInstance(getIntent().getExtras()));
        ft.commit();

    }

}
