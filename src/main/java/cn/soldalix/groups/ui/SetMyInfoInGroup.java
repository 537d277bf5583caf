/*
 * Hosts MyInfoInGroupFragment, reading group_id and group_number from the launching intent and
 * passing them as two strings. There is no factory here, so the caller must put both extras on the
 * intent itself.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MyInfoInGroupFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SetMyInfoInGroup extends MGBaseFragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        

        // A missing key gives a null string from getStringExtra, which is passed on as is.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, MyInfoInGroupFragment.newInstance(getIntent().getStringExtra("group_id"),
                            getIntent().getStringExtra("group_number")))
                    .commit();
        }
    }

}
