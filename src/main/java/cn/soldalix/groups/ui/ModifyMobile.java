/*
 * Hosts a single text input screen: the group id and title from newIntent are read back out one by
 * one and passed to RemarkInputFragment, rather than forwarding the extras bundle.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.RemarkInputFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ModifyMobile extends MGBaseFragmentActivity {

    /**
     * The title comes first in the parameter list, but the extras are keyed by name, so their put
     * order here does not matter.
     */
    public static Intent newIntent(Context context, String title, String groupId){
        Intent intent = new Intent(context, ModifyMobile.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Intent intent = getIntent();
        if (savedInstanceState == null) {
            // getStringExtra yields null for a missing key, and that null is passed straight to
            // the fragment factory.
            fragmentTransaction.add(R.id.content_frame, RemarkInputFragment.newInstance(intent.getStringExtra("group_id"),
                    intent.getStringExtra("title"))).commit();
        }
    }
}
