/*
 * Shows ExchangeRecordFragment in the shared content_frame layout for one contact within a group;
 * createIntent packs the contact id, group id and group number as extras, and onCreate forwards
 * that bundle to the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ExchangeRecordFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ExchangeRecord extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String contactId, String groupId, String groupNumber) {
        Intent i = new Intent(context, ExchangeRecord.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("contact_id", contactId);
        return i;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Intent i = getIntent();
        // Only the first launch adds the fragment; after recreation the fragment manager restores
        // the existing one.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, ExchangeRecordFragment.newInstance(i.getExtras())).commit();
        }
    }
}
