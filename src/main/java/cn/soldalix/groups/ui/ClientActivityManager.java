/*
 * Hosts a ClientManagerFragment whose only launch extra is the group number.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ClientManagerFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ClientActivityManager extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Intent i = getIntent();
        // Added only without saved state, since the fragment manager restores the earlier fragment
        // on recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    ClientManagerFragment.newInstance(i.getExtras())).commit();
        }
    }

    public static Intent newIntent(Context context, String groupNumber) {
        Intent i = new Intent(context, ClientActivityManager.class);
        i.putExtra("group_number", groupNumber);
        return i;
    }

}
