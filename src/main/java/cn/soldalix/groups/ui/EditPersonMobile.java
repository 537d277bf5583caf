/*
 * Edits a contact's mobile number. newIntent stores the contact id and the current number under
 * "text". onCreate hands these extras to the mobile edit fragment on first creation only, leaving
 * a restored fragment in place.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MobileEditFragment;
import cn.soldalix.hn.yhqjyj.R;

public class EditPersonMobile extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String userId, String mobile) {
        Intent intent = new Intent(context, EditPersonMobile.class);
        intent.putExtra("contact_id", userId);
        intent.putExtra("text", mobile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, MobileEditFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
