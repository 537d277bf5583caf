/*
 * Opens a client detail screen: newIntent packs the group id and number into extras, and onCreate
 * hands them unchanged to a ClientInfoFragment in content_frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ClientInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

public class CRMClientInfo extends MGBaseFragmentActivity {

    /**
     * 创建一个Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber) {
        Intent intent = new Intent(context, CRMClientInfo.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent intent = getIntent();
        Fragment f = ClientInfoFragment.newInstance(intent.getExtras());
        // The fragment is built each time but added only on first creation; after recreation the
        // fragment manager restores the earlier one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, f).commit();
        }
    }
}
