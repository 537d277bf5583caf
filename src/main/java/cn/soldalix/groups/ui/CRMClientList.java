/*
 * Client list screen that picks one of two fragments from an int "action" extra and gives it all
 * of the intent's extras. newIntentWithAppName sets action 0 plus an app name, which leads to
 * CrmClientListFragment; newIntent sets action 1, which leads to SelectClientFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CrmClientListFragment;
import cn.soldalix.groups.ui.fragment.SelectClientFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 客户列表界面
 */
public class CRMClientList extends MGBaseFragmentActivity {


    /**
     * 创建一个带应用名称的Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newIntentWithAppName(Context context, String groupId, String groupNumber, String groupName, String appName) {
        Intent intent = new Intent(context, CRMClientList.class);
        intent.putExtra("action", 0);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("app_name", appName);
        return intent;
    }

    /**
     * 创建一个Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName) {
        Intent intent = new Intent(context, CRMClientList.class);
        intent.putExtra("action", 1);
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
        // A missing "action" reads as 0, so an intent built elsewhere without it gets the plain
        // client list, not the selector.
        int action = intent.getIntExtra("action", 0);
        Fragment f = null;
        // Only the exact value 1 picks the selector; 0, 2 or any other value falls through to
        // CrmClientListFragment.
        if (action == 1) {
            f = SelectClientFragment.newInstance(intent.getExtras());
        } else {
            f = CrmClientListFragment.newInstance(intent.getExtras());
        }
        // Using replace rather than add removes whatever fragment occupies content_frame,
        // including one restored after recreation, so the container ends up holding just the newly
        // built fragment.
        ft.replace(R.id.content_frame, f).commit();
    }
}
