/*
 * Hosts a ContactPickerFragment in the shared content_frame layout. createIntent builds a bare
 * launch intent, and the fragment is created with no arguments, so nothing from the caller reaches
 * it.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ContactPickerFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SelectGroupToViewMembers extends MGBaseFragmentActivity {
    
    /**
     * Returns an explicit intent for this activity that carries no extras.
     */
    public static Intent createIntent(Context ctx) {
        Intent intent = new Intent(ctx, SelectGroupToViewMembers.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        
        getIntent();

        // Adds the fragment only on first creation. After a configuration change the fragment
        // manager restores the earlier fragment, and adding it again would stack a second copy on
        // top.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, ContactPickerFragment.newInstance())
                    .commit();
        }
    }
}
