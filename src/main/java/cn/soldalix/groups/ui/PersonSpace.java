/*
 * Opens a contact's personal space within a group: newIntent stores contact and group identity,
 * name, avatar and group type as extras, and onCreate adds a PersonSpaceFragment built from them
 * when no saved state exists.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PersonSpaceFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 个人空间
 */
public class PersonSpace extends MGBaseFragmentActivity {
    public static Intent newIntent(Context context, String contactId, String groupNumber, String groupId, String groupName,
                                   String contactName, String contactAvatar, String groupType) {
        Intent intent = new Intent(context, PersonSpace.class);
        intent.putExtra("contact_id", contactId);
        // The contact's name also serves as the screen title, so it is stored under "title" rather
        // than under a name key.
        intent.putExtra("title", contactName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("contact_avatar", contactAvatar);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // A restored activity keeps the fragment that the manager brings back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, PersonSpaceFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
