/*
 * Hosts a ClientMoreInfoFragment for one client, giving it the group id, number and name that
 * newIntent placed in the intent extras.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ClientMoreInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

public class CRMClientMoreInfo extends MGBaseFragmentActivity {
    /**
     * 创建一个Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName) {
        Intent intent = new Intent(context, CRMClientMoreInfo.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent intent = getIntent();
        // The whole bundle from newIntent is passed on, and the fragment picks the keys it needs.
        Fragment f = ClientMoreInfoFragment.newInstance(intent.getExtras());
        // Added only on first creation; after recreation the fragment manager brings back the
        // earlier fragment, so adding here would create a second copy.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, f).commit();
        }
    }
}
