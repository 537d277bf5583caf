/*
 * Shows GroupAppDragFragment for one group in the shared content_frame layout; createIntent packs
 * the group's id, number and name, and onCreate forwards the whole extras bundle to the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupAppDragFragment;
import cn.soldalix.hn.yhqjyj.R;

public class GroupAppDrag extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName) {
        Intent i = new Intent(context, GroupAppDrag.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name",groupName);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Intent i = getIntent();
        // The fragment is added on first launch only; a recreated activity gets the one the
        // fragment manager restores.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, GroupAppDragFragment.newInstance(i.getExtras())).commit();
        }
    }
}
