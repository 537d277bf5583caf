/*
 * Starts registration by showing RegisterMobileFragment, titled with the
 * register_input_mobile_title string. It returns true from skipsLoginCheck, which is final so
 * subclasses cannot change it.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.RegisterMobileFragment;
import cn.soldalix.hn.yhqjyj.R;

public class Register extends MGBaseFragmentActivity {

    @Override
    protected final boolean skipsLoginCheck() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        getIntent();
        // The fragment receives only a title string, not the Intent extras.
        Fragment fragment  = RegisterMobileFragment.newInstance(getString(R.string.register_input_mobile_title));
        // Adding only without saved state keeps a recreated activity from stacking a second
        // RegisterMobileFragment.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, fragment);
            ft.commit();
        }
    }
}
