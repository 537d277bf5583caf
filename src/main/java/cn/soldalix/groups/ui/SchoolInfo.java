/*
 * Shows SchoolDetailFragment for one school group, identified by group_id and group_name extras.
 * The fragment is added only on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SchoolDetailFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学校详情界面
 *
 *@see cn.soldalix.groups.ui.fragment.SchoolDetailFragment
 */
public class SchoolInfo extends MGBaseFragmentActivity {

    /**
     * Only the id and the name are passed; no group_number or group_type is set for this screen.
     */
    public static Intent buildIntent(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, SchoolInfo.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Fragment fragment = SchoolDetailFragment.newInstance(getIntent().getExtras());
        // This check keeps a recreated activity from stacking a second detail fragment over the
        // restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.content_frame, fragment).commit();
        }
    }
}
