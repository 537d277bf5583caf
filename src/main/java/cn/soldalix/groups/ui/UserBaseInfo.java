/*
 * Hosts UserBaseInfoFragment in content_frame. It is started with an Intent that has no extras,
 * and the fragment is added on first creation only.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.UserBaseInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

public class UserBaseInfo extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context) {
        // No extras are attached, so getExtras in onCreate yields null unless a caller adds some.
        return new Intent(context, UserBaseInfo.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // The guard avoids a duplicate fragment after recreation.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, UserBaseInfoFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
