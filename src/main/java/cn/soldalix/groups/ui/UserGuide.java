/*
 * Hosts GuideFragment in content_frame. It opts out of the base class's login check, and the back
 * key does nothing.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GuideFragment;
import cn.soldalix.hn.yhqjyj.R;

public class UserGuide extends MGBaseFragmentActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, UserGuide.class);
    }

    @Override
    protected final boolean skipsLoginCheck() {
        return true;
    }

    /**
     * The empty body swallows the back key: super is never called, so back does not finish the
     * Activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // GuideFragment takes no arguments, so any extras on the launching Intent are not passed
        // on.
        Fragment f = GuideFragment.newInstance();
        // replace runs on every creation, including after recreation, so a restored guide fragment
        // is swapped for a fresh one.
        fm.beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
