/*
 * Shows GroupImageFragment for one group, passing the group's id, number, name and type from
 * createIntent straight through as the fragment's extras bundle.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupImageFragment;
import cn.soldalix.hn.yhqjyj.R;

public class GroupImage extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,String groupType) {
        Intent i = new Intent(context, GroupImage.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name",groupName);
        i.putExtra("group_type",groupType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Intent i = getIntent();
        // Uses replace with no savedInstanceState check, so each onCreate, including after
        // recreation, puts a new fragment built from the intent into content_frame.
        ft.replace(R.id.content_frame, GroupImageFragment.newInstance(i.getExtras())).commit();
    }
}
