/*
 * Opens the session list for one group: newIntent stores the group number under "group_number",
 * and onCreate places a SessionListFragment built from the launch extras into the content frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SessionListFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 会话列表
 */
public class PSessionList extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupNumber) {
        Intent intent = new Intent(context, PSessionList.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Runs only on first creation, because after recreation the fragment manager restores the
        // earlier fragment and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, SessionListFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
