/*
 * Shows a contact's college awards: newIntent stores the contact and group number, putGroupType
 * optionally adds the group type afterwards, and onCreate hands the whole bundle to
 * MedalCollegeFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MedalCollegeFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学院奖状
 */
public class MedalCollege extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String contactId, String contactName, String groupNumber) {
        Intent intent = new Intent(context, MedalCollege.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Call on the intent before starting it; extras added later do not reach the running activity.
     */
    public static void putGroupType(Intent intent, String groupType) {
        intent.putExtra("group_type", groupType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only on fresh creation; after a configuration change the restored fragment is reused.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.content_frame, MedalCollegeFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
