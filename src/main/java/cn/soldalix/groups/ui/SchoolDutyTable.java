/*
 * Shows SchoolDutyFragment, launched with group_number, group_name and area_id extras that the
 * fragment receives as its arguments Bundle. The fragment is added only on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SchoolDutyFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SchoolDutyTable extends MGBaseFragmentActivity {

    /**
     * No group_id is written, so only these three extras reach the fragment.
     */
    public static Intent buildIntent(Context context, String groupNumber, String groupName, String areaId) {
        Intent intent = new Intent(context, SchoolDutyTable.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("area_id", areaId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Fragment fragment = SchoolDutyFragment.newInstance(getIntent().getExtras());
        // The add happens without saved state only, so a recreated activity keeps the restored
        // fragment instead of adding a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.content_frame, fragment).commit();
        }
    }
}
