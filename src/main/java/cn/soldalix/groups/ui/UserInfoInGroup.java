/*
 * Chooses between two fragments for one screen. newIntent and newActionIntent set the same group
 * number, group type and user id, and the second also sets action_type to 1. onCreate reads that
 * int to pick ActionUserInfoFragment or PersonInfoFragment, gives it all the extras, and adds it
 * to content_frame on first creation only.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.extend.school.ui.fragment.ActionUserInfoFragment;
import cn.soldalix.groups.ui.fragment.PersonInfoFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 群中成员信息显示
 *
 */
public class UserInfoInGroup extends MGBaseFragmentActivity {

    /**
     * Leaves out "action_type", so onCreate falls back to PersonInfoFragment.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupType, String userId) {
        // The user id is stored under contact_id, the key both fragments receive it from via the
        // forwarded extras.
        Intent intent = new Intent(context, UserInfoInGroup.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("contact_id", userId);
        return intent;
    }

    /**
     * 活动页面跳转
     */
    public static Intent newActionIntent(Context context, String groupNumber, String groupType, String userId) {
        // It is identical to newIntent apart from the action_type extra below. Any key added to
        // one factory must be added to the other, or the two fragments get different inputs.
        Intent intent = new Intent(context, UserInfoInGroup.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("contact_id", userId);
        //活动跳转页面
        intent.putExtra("action_type",1);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = null;
        Intent intent = getIntent();
        // getIntExtra falls back to 0 when the key is missing, so an Intent from newIntent, or one
        // with any value other than 1, opens PersonInfoFragment. For example, action_type 1 gives
        // ActionUserInfoFragment, and no key gives 0, which gives PersonInfoFragment.
        if(intent.getIntExtra("action_type",0) == 1){
              fragment = ActionUserInfoFragment.newInstance(intent.getExtras());
        }else{
            fragment = PersonInfoFragment.newInstance(intent.getExtras());
        }
        // A fragment is chosen and built on every creation, but it is added only on the first.
        // After recreation the restored fragment stays and the new one goes unused.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

}
