/*
 * Picks one of two fragments using the integer extra action. A value of 1 shows
 * RecommendToSchoolFragment, and any other value, including a missing key read as 0, shows
 * GroupSearchFragment2. There are three createIntent overloads, and only the one taking msgId and
 * groupNumber sets action to 1, so only that one leads to the recommendation screen. Both
 * fragments receive the full launch extras.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.RecommendToSchoolFragment;
import cn.soldalix.groups.ui.fragment.GroupSearchFragment2;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 选择专栏
 */
public class SelectColumn extends MGBaseFragmentActivity {


    /**
     * 构造本界面需要的"Intent"
     *
     * @param context     context
     *
     * @return 一个就绪的"Intent"
     */
    public static Intent createIntent(Context context, String msgId, String groupNumber) {
        final Intent intent = new Intent(context, SelectColumn.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        // 1 is the value onCreate compares against when choosing RecommendToSchoolFragment.
        intent.putExtra("action", 1);
        intent.putExtra("select", true);
        return intent;
    }

    /**
     * 构造本界面需要的"Intent"
     *
     * @param context     context
     *
     * @return 一个就绪的"Intent"
     */
    public static Intent createIntent(Context context, String groupNumber) {
        // No action extra is set, so onCreate falls back to 0 and shows GroupSearchFragment2, with
        // select set to true.
        final Intent intent = new Intent(context, SelectColumn.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("select", true);
        return intent;
    }

    /**
     * This sets neither action nor select, so it also leads to GroupSearchFragment2, with only the
     * group fields.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupType, String groupName) {
        final Intent intent = new Intent(context, SelectColumn.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number",groupNumber);
        intent.putExtra("group_type",groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        Intent intent = getIntent();
        // The default of 0 covers intents from the overloads that never write action.
        int action = intent.getIntExtra("action", 0);
        Fragment cf;
        if (action == 1) {
            cf = RecommendToSchoolFragment.newInstance(intent.getExtras());
        } else {
            cf = GroupSearchFragment2.newInstance(intent.getExtras());
        }
        // A fragment instance is built above on every creation, but it is attached only when there
        // is no saved state. On recreation the restored fragment stays in place.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, cf);
            ft.commit();
        }

    }
}
