/*
 * Shows one contact's personal info: newIntent records contact id, title, group number and whether
 * the caller came from the personal space, and onCreate passes these extras to a
 * PersonInfoFragment once.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PersonInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 个人信息
 */
public class PersonInfo extends MGBaseFragmentActivity {

    /**
     * The userId argument is stored under "contact_id", the same key PersonSpace uses for its
     * contact.
     */
    public static Intent newIntent(Context context, String userId, String groupNumber, String title, boolean fromPersonSpace) {
        Intent intent = new Intent(context, PersonInfo.class);
        intent.putExtra("contact_id", userId);//userid
        intent.putExtra("title", title);
        intent.putExtra("group_number", groupNumber);//group_number
        intent.putExtra("from_person_space", fromPersonSpace);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, PersonInfoFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
