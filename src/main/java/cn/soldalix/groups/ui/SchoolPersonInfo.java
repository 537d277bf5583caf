/*
 * Shows ContactInfoFragment for one contact in a group. buildIntent packs the group and contact
 * fields into extras, and the fragment is attached only on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ContactInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 联系人信息界面
 */
public class SchoolPersonInfo extends MGBaseFragmentActivity {

    /**
     * The order is groupNumber then groupId, the reverse of most other builders here, so callers
     * must take care not to swap the two Strings.
     */
    public static Intent buildIntent(Context context, String groupNumber, String groupId,
                                     String contactId, String contactAvatar, String contactName) {
        Intent intent = new Intent(context, SchoolPersonInfo.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_avatar", contactAvatar);
        intent.putExtra("contact_name", contactName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Fragment fragment =  ContactInfoFragment.newInstance(getIntent().getExtras());
        // After recreation the fragment manager restores ContactInfoFragment, so adding again
        // would place a duplicate in content_frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }
}
