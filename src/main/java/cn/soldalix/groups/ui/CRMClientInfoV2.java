/*
 * Shows the client detail screen through a CRMClientInfoFragment that receives the launching
 * intent's extras. newIntent sets group id, group number and parent group number, and putGroupName
 * can add a group name to that same intent before it is started.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CRMClientInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 客户详情
 */
public class CRMClientInfoV2 extends MGBaseFragmentActivity {

    /**
     * 创建一个Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String parentNumber) {
        Intent intent = new Intent(context, CRMClientInfoV2.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("parent_group_number", parentNumber);
        return intent;
    }

    /**
     * Changes and returns the intent it is given, so it can wrap a newIntent call; the name
     * reaches the fragment only if added before the activity is started.
     */
    public static Intent putGroupName(Intent intent, String groupName) {
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // On recreation the fragment manager has already restored the fragment, so setup stops
        // here and no second copy is created.
        if (savedInstanceState != null) return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent intent = getIntent();
        Fragment f = CRMClientInfoFragment.newInstance(intent.getExtras());
        ft.add(R.id.content_frame, f).commit();
    }
}
