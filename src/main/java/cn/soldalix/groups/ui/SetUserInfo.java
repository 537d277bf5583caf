/*
 * Hosts SetUserInfoFragment for editing one contact's info. createIntent sets contact_id,
 * enableModifyChildrenInfo can add a true modify_children_info flag to the same intent, and
 * onCreate forwards all extras to the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SetUserInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SetUserInfo extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context ctx, String contactId) {
        Intent intent =  new Intent(ctx, SetUserInfo.class);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    /**
     * Call it before launch; it changes the given intent and returns nothing, and a missing key is
     * the false case.
     */
    public static void enableModifyChildrenInfo(Intent intent) {
        intent.putExtra("modify_children_info", true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        
        // Added only on first creation, so recreation keeps the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, SetUserInfoFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
