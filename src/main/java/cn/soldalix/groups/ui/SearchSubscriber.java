/*
 * Hosts SubscriberSearchFragment in content_frame. createIntent adds no extras, so when the intent
 * comes from it, getIntent().getExtras() returns null and the fragment is built with null
 * arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SubscriberSearchFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SearchSubscriber extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SearchSubscriber.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // On recreation the saved fragment is reused, so nothing is added.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, SubscriberSearchFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
