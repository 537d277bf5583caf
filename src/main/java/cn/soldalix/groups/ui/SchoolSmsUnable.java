/*
 * Shows SmsUnableFragment in the content_frame container, built from the launch intent's extras.
 * createIntent supplies a single string under the key title.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SmsUnableFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SchoolSmsUnable extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String title) {
        Intent intent = new Intent(context, SchoolSmsUnable.class);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // This is guarded by the saved-state check, so a recreated activity keeps its restored
        // fragment instead of getting a duplicate on top of it.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, SmsUnableFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }
    }
}
