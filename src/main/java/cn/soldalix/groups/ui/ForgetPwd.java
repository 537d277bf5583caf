/*
 * Hosts RegisterMobileFragment, titled with the login_act_forget_pwd string, in the shared
 * content_frame layout; the intent carries no extras.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.RegisterMobileFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ForgetPwd extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, ForgetPwd.class);
        return i;
    }

    /**
     * Overrides the base activity's skipsLoginCheck hook with true; because the method is final,
     * no subclass can turn it back to false.
     */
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
        Intent i = getIntent();
        // Added only on first launch, because after recreation the fragment manager restores the
        // fragment it already holds.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, RegisterMobileFragment.newInstance(getString(R.string.login_act_forget_pwd))).commit();
        }
    }
}
