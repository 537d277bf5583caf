/*
 * Shows SchoolSmsGridFragment inside the content_frame layout and passes the launch intent's
 * extras straight through as the fragment's arguments. Callers build the intent with createIntent,
 * which stores the group number, id, name and type as string extras under fixed keys.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SchoolSmsGridFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SchoolSmsManager extends MGBaseFragmentActivity {

    /**
     * Each argument is stored as given under its own key. Nothing is checked here, so any
     * validation is left to the fragment that reads the bundle.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName, String groupType) {
        Intent intent = new Intent(context, SchoolSmsManager.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only on first creation. After a configuration change or process
        // restore, the FragmentManager brings the earlier fragment back, so adding again would
        // stack a second copy in content_frame.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, SchoolSmsGridFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }
    }
}
