/*
 * Imports members from the phone's contacts into a group: newIntent chains putExtra calls to
 * record the target group, a title and the local contacts group id, and onCreate forwards all of
 * it to ImportContactsFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ImportContactsFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 从手机通讯录导入
 */
public class ImportFromLocalContacts extends MGBaseFragmentActivity {

    /**
     * 产生一个 Intent
     *
     * @param context            Context
     * @param groupNumber        群号
     * @param groupName          群名称
     * @param groupType          群组类型
     * @param title              标题
     * @param localContactsGroup 本地通讯录分组id
     * @return Intent
     */
    public static Intent newIntent(Context context, String groupNumber, String groupName, String groupType, String title, long localContactsGroup) {
        // putExtra returns the same Intent, which lets the calls chain; the contacts group id goes
        // in as a long, so a reader must use getLongExtra to get it back.
        return new Intent(context, ImportFromLocalContacts.class).
                putExtra("group_number", groupNumber).
                putExtra("group_name", groupName).
                putExtra("group_type", groupType).
                putExtra("title", title).
                putExtra("local_contacts_group_id", localContactsGroup);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Guarded so that recreation keeps the restored fragment instead of adding a second one.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.content_frame, ImportContactsFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
