/*
 * Hosts SelectGreetingCardFragment in content_frame. createIntent chains five string extras:
 * message id, contact id, contact name, the category under category_type, and the group number.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectGreetingCardFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 选择贺卡
 */
public class SelectGreetingCard extends MGBaseFragmentActivity {

    /**
     * putExtra returns the same intent, so the chain produces one intent that carries all five
     * values.
     */
    public static Intent createIntent(Context context, String msgId, String contactId, String contactName,String category,String groupNumber) {
        return new Intent(context, SelectGreetingCard.class)
                .putExtra("msg_id", msgId)
                .putExtra("contact_id",contactId)
                .putExtra("contact_name",contactName)
                .putExtra("category_type",category)
                .putExtra("group_number",groupNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace runs on every creation, so after recreation the restored fragment is dropped for
        // a new one built from the original launch extras.
        ft.replace(R.id.content_frame, SelectGreetingCardFragment.newInstance(getIntent().getExtras()));
        ft.commit();

    }
}
