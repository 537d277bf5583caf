/*
 * Shows GroupSortFragment in the shared content_frame layout; neither createIntent nor onCreate
 * passes any extras to it.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupSortFragment;
import cn.soldalix.hn.yhqjyj.R;

public class GroupManagerDrag extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, GroupManagerDrag.class);

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Intent i = getIntent();
        // First launch only; on recreation the fragment manager restores the fragment it already
        // holds.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, GroupSortFragment.newInstance()).commit();
        }
    }
}
