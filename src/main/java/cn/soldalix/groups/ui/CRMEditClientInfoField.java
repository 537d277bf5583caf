/*
 * Client field editor that chooses its fragment from an int "type" extra. newIntent sets type 1
 * and opens EditClientInfoFieldFragmentV2 with only a group number; newEditIntent, newReadIntent
 * and newDeleteIntent set type 2 with a group id and an edit_type of 1, 0 and 2, and open
 * EditClientInfoFieldFragment. The chosen fragment receives every extra, so edit_type is read
 * there, not in this activity.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.EditClientInfoFieldFragment;
import cn.soldalix.groups.ui.fragment.EditClientInfoFieldFragmentV2;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 编辑客户字段
 */
public class CRMEditClientInfoField extends MGBaseFragmentActivity {

    /**
     * 创建一个type为1的Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newIntent(Context context,String groupNumber) {
        // No group_id is put here, so the V2 fragment gets only the group number and the type.
        Intent intent = new Intent(context, CRMEditClientInfoField.class);
        intent.putExtra("type", 1);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * 创建一个edit_type为1的Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newEditIntent(Context context,String groupId,String groupNumber) {
        Intent intent = new Intent(context, CRMEditClientInfoField.class);
        intent.putExtra("type", 2);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("edit_type", 1);
        return intent;
    }

    /**
     * 创建一个edit_type为0的Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newReadIntent(Context context,String groupId,String groupNumber) {
        Intent intent = new Intent(context, CRMEditClientInfoField.class);
        intent.putExtra("type", 2);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("edit_type", 0);
        return intent;
    }

    /**
     * 创建一个edit_type为2的Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newDeleteIntent(Context context,String groupId,String groupNumber) {
        Intent intent = new Intent(context, CRMEditClientInfoField.class);
        intent.putExtra("type", 2);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("edit_type", 2);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent intent = getIntent();
        BaseFragment f = null;
        // A missing "type" defaults to 2 and takes the default branch; so does any value other
        // than 1, for example 3.
        int type = intent.getIntExtra("type", 2);
        switch (type) {
            // Placing default first does not change matching: Java still tries case 1 before
            // falling back to default.
            default:
                f = EditClientInfoFieldFragment.newInstance(intent.getExtras());
                break;
            case 1:
                f = EditClientInfoFieldFragmentV2.newInstance(intent.getExtras());
                break;
        }
        // The fragment is chosen and built each time, but added only when there is no saved state,
        // since the fragment manager restores the earlier one on recreation.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, f).commit();
        }
    }
}
