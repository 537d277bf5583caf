/*
 * Hosts SearchGroupAuthFragment in content_frame and hands it the launch intent's extras as
 * arguments. A caller builds the intent with createIntent (group id, number and name). It may then
 * call setSelectType to add an integer select_type before starting the activity.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SearchGroupAuthFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SearchGroupAuth extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName) {
        Intent intent = new Intent(context, SearchGroupAuth.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }


    /**
     * Call this before startActivity. onCreate reads getIntent().getExtras() only once, when the
     * fragment is first created, so a value set later never reaches it.
     */
    public static void setSelectType(Intent intent, int i) {
        intent.putExtra("select_type", i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is only added when there is no saved state, because the FragmentManager
        // restores the previous one on recreation.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, SearchGroupAuthFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }
    }

}
