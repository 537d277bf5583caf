/*
 * Hosts VScreenListFragment in content_frame. newIntent carries a title, a group number and a
 * group name, and onCreate forwards those extras to the fragment on each creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VScreenListFragment;
import cn.soldalix.hn.yhqjyj.R;

public class VScreenList extends MGBaseFragmentActivity {
    /**
     * title is the screens' app name, which the list shows as its title.
     */
    public static Intent newIntent(Context context, String title, String groupNumber, String groupName) {
        // Three string extras are set here; no screen id is included, unlike VScreenInspection's
        // Intent.
        Intent intent = new Intent(context, VScreenList.class);
        intent.putExtra("title", title);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // replace is used without checking savedInstanceState, so recreation swaps any restored
        // list fragment for a new one built from the same extras.
        fm.beginTransaction().replace(R.id.content_frame, VScreenListFragment.newInstance(getIntent().getExtras())).commit();
    }
}
