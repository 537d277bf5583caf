/*
 * Hosts SettingsFragment. createIntent adds no extras, enableCheckUpdate can set a check_update
 * flag on that intent, and onCreate hands the extras to the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SettingsFragment;
import cn.soldalix.hn.yhqjyj.R;

public class Settings extends MGBaseFragmentActivity {

    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, Settings.class);
    }

    /**
     * Stores only true; when this is not called, the key is absent.
     */
    public static void enableCheckUpdate(Intent intent) {
        intent.putExtra("check_update", true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        
        // If check_update was never set and there are no other extras, getExtras yields null, and
        // the fragment receives that null.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
            .beginTransaction()
                    .add(R.id.content_frame, SettingsFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
