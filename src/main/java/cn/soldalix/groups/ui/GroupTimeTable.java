/*
 * Hosts a class timetable screen in one content frame, choosing between an editing fragment and a
 * read-only timetable fragment by the edit flag that newIntent packs into the launch intent; both
 * fragments receive the whole extras bundle.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseCategoryFragment2;
import cn.soldalix.groups.ui.fragment.TimeTableFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 班级课程表
 */
public class GroupTimeTable extends MGBaseFragmentActivity {

    /**
     * The four extras are read back by key in onCreate and forwarded as a bundle, so a renamed key
     * here no longer reaches its reader.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, boolean isEdit) {
        Intent intent = new Intent(context, GroupTimeTable.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("edit_flag", isEdit);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Intent intent = getIntent();
        // Only on first creation: after a configuration change the fragment manager restores the
        // fragment already added, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            // edit_flag defaults to false, so an intent built without it shows the read-only
            // TimeTableFragment.
            if (intent.getBooleanExtra("edit_flag", false))
                fragmentTransaction.add(R.id.content_frame, CourseCategoryFragment2.newInstance(intent.getExtras())).commit();
            else
                fragmentTransaction.add(R.id.content_frame, TimeTableFragment.newInstance(intent.getExtras())).commit();
        }


    }

    @Override
    public void onBackPressed() {
        // The helper gets the first chance at the back press; default back handling runs only when
        // it returns false.
        if (!UiHelper.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }
}
