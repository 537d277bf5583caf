/*
 * Hosts the add person fragment for a group. newIntent sets the group number, name and type. The
 * static put helpers then add optional extras to that intent before launch: a flag for another
 * group, a title and a list of contacts. onCreate passes the whole extras bundle to the fragment
 * on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddPersonFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class DirectAddPerson extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupNumber, String groupName, String groupType) {
        Intent intent = new Intent(context, DirectAddPerson.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static void putOtherGroupExtra(Intent intent) {
        intent.putExtra("EXTR_OTHER_GROUP", true);
    }

    public static void putTitle(Intent intent, String title) {
        intent.putExtra("title", title);
    }

    /**
     * Contacts travel as a parcelable list under the "data" key.
     */
    public static void putContacts(Intent intent, ArrayList<LocalContactsManager.ContactEntity> contacts) {
        intent.putParcelableArrayListExtra("data", contacts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is added only on first creation, so a restored fragment is not duplicated.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(
                    R.id.content_frame, AddPersonFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
