/*
 * Opens the group info screen for a client: newIntent stores group id, number, name and type as
 * extras, and onCreate passes them all to a GroupInfoFragment in content_frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

public class CRMClientMessageList extends MGBaseFragmentActivity {

    /**
     * 创建一个Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        // All four values are strings; the fragment reads them from the bundle under these keys.
        Intent intent = new Intent(context, CRMClientMessageList.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent intent = getIntent();
        Fragment f = GroupInfoFragment.newInstance(intent.getExtras());
        // Adding only when savedInstanceState is null avoids a duplicate GroupInfoFragment, since
        // the fragment manager restores the existing one after recreation; the instance built just
        // above is then discarded.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, f).commit();
        }
    }
}
