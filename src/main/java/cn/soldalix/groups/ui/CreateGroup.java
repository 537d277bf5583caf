/*
 * Picks one of four group creation screens from the integer "group_type" extra and shows it in a
 * content frame. Each newIntent variant fixes that type. putParentInfo and putParentGroupNumber
 * add optional parent details to an intent already built by one of those variants. All extras
 * reach the chosen fragment unchanged.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.BaseSubmitFragment;
import cn.soldalix.groups.ui.fragment.CreateClassGroupFragment;
import cn.soldalix.groups.ui.fragment.CreateCrmGroupFragment;
import cn.soldalix.groups.ui.fragment.CreateGroupFragment;
import cn.soldalix.groups.ui.fragment.CreateGroupFragment2;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 创建群
 */
public class CreateGroup extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, CreateGroup.class).putExtra("group_type", 0);
    }

    /**
     * Returns the same intent so it can be chained after a newIntent call; putParentGroupNumber
     * below works the same way.
     */
    public static Intent putParentInfo(Intent intent, long parentId, String parentGroupName) {
        return intent.putExtra("parent_id", parentId).putExtra("parent_group_name", parentGroupName);
    }

    public static Intent putParentGroupNumber(Intent intent, String parentGroupNumber) {
        return intent.putExtra("parent_group_number", parentGroupNumber);
    }

    public static Intent newIntentType1(Context context) {
        return new Intent(context, CreateGroup.class).putExtra("group_type", 1);
    }

    public static Intent newIntentType2(Context context) {
        return new Intent(context, CreateGroup.class).putExtra("group_type", 2);
    }

    public static Intent newIntentType3(Context context) {
        return new Intent(context, CreateGroup.class).putExtra("group_type", 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Intent intent = getIntent();
        BaseSubmitFragment f = null;
        // Type 0, a missing extra and any value outside 1 to 3 all fall through to
        // CreateGroupFragment2. For example, type 3 goes to CreateGroupFragment.newInstance4 and
        // type 7 goes to the default.
        switch (intent.getIntExtra("group_type", 0)) {
            case 1:
                f = CreateClassGroupFragment.newInstance(intent.getExtras());
                break;
            case 2:
                f = CreateCrmGroupFragment.newInstance(intent.getExtras());
                break;
            case 3:
                f = CreateGroupFragment.newInstance4(intent.getExtras());
                break;
            case 0:
            default:
                f = CreateGroupFragment2.newInstance(intent.getExtras());
                break;
        }
        // replace is used without checking savedInstanceState, so a recreated activity swaps the
        // restored fragment for a fresh one built from the intent.
        ft.replace(R.id.content_frame, f).commit();
    }
}
