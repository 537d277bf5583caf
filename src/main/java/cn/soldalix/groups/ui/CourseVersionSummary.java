/*
 * Opens a course category fragment for a group. The group id, number, type and name from newIntent
 * go straight through as the fragment's arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseCategoryFragment;
import cn.soldalix.hn.yhqjyj.R;

public class CourseVersionSummary extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupId,String groupNumber,String groupName,String groupType) {
        Intent intent = new Intent(context, CourseVersionSummary.class);
        intent.putExtra("group_id",groupId);
        intent.putExtra("group_number",groupNumber);
        intent.putExtra("group_type",groupType);
        intent.putExtra("group_name",groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Skipping the add while state is being restored keeps the restored fragment as the only
        // one in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, CourseCategoryFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
