/*
 * Shows GroupMemberListFragment for a group given by number and name. createIntent adds filter_ids
 * only when the list has entries, and the extras bundle goes unchanged to the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupMemberListFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class SelectOtherGroup extends MGBaseFragmentActivity {
    public static Intent createIntent(Context ctx, String number, String name, ArrayList<String> ids) {
        Intent intent =  new Intent(ctx, SelectOtherGroup.class)
                .putExtra("group_number", number)
                .putExtra("group_name", name);
        // Null and empty lists both skip filter_ids, so the fragment cannot tell the two apart.
        if (ids != null && !ids.isEmpty()) {
            intent.putExtra("filter_ids", ids);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // Only the first creation adds the fragment; a recreated activity reuses the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, GroupMemberListFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
