/*
 * Shows LocalContactsGroupFragment for one group. createIntent stores the group number, name and
 * type as extras, and onCreate passes that extras bundle unchanged as the fragment's arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.LocalContactsGroupFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SelectLocalContactsGroup extends MGBaseFragmentActivity {

    public static Intent createIntent(Context ctx, String groupNumber, String groupName, String groupType) {
        return new Intent(ctx, SelectLocalContactsGroup.class)
        .putExtra("group_number", groupNumber)
        .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // The fragment is added only when there is no saved state, since a recreated activity gets
        // its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, LocalContactsGroupFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
