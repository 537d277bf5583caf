/*
 * Hosts StudentHeightInfoFragment in content_frame. newIntent carries just a contact id and a
 * group number, and onCreate forwards them on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.StudentHeightInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

public class StudentHeightInfo extends MGBaseFragmentActivity {
    /**
     * Only two extras are set and no name or title travels with the Intent, so the fragment
     * receives nothing beyond contact_id and group_number.
     */
    public static Intent newIntent(Context context, String contact_id, String groupNumber) {
        Intent i = new Intent(context, StudentHeightInfo.class);
        i.putExtra("contact_id", contact_id);
        i.putExtra("group_number", groupNumber);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // Guarding on savedInstanceState keeps recreation from stacking a second fragment over the
        // restored one.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, StudentHeightInfoFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
