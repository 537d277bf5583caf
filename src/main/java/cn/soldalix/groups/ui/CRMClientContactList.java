/*
 * Shows the client contacts of one group. newIntent stores the group's id, number and name as
 * extras. onCreate hands those extras to ClientContactListFragment inside content_frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ClientContactListFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 客户联系人
 */
public class CRMClientContactList extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName) {
        Intent intent = new Intent(context, CRMClientContactList.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // The fragment is added only on the first creation. After a recreation the fragment
        // manager restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    ClientContactListFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
