/*
 * Opens the memo view for one person: the single person id travels in the intent under
 * "person_id", and onCreate gives the extras bundle to a PersonMemoInfoFragment on first creation
 * only.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PersonMemoInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 个人备注信息
 */
public class PersonMemoInfo extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String personId) {
        // putExtra returns the same Intent, so the chained call yields the configured intent
        // directly.
        return new Intent(context, PersonMemoInfo.class).putExtra("person_id", personId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, PersonMemoInfoFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
