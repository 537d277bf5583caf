/*
 * Hosts a SendWordFragment for a group, passing it the group id, number and name from the launch
 * extras.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SendWordFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ClassSendWord extends MGBaseFragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Intent i = getIntent();
        // Only the first creation adds the fragment; a recreated activity gets back the fragment
        // the manager saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    SendWordFragment.newInstance(i.getExtras())).commit();
        }
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber, String name) {
        Intent i = new Intent(context, ClassSendWord.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name", name);
        return i;
    }
}
