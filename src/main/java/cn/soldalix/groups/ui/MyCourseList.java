/*
 * Hosts the user's course list, forwarding whatever extras the launch intent carries to
 * CourseListFragment3; there is no intent factory here, so callers build the intent themselves.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseListFragment3;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 我的课程列表
 */
public class MyCourseList extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only on a fresh start; recreation restores the existing fragment.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.content_frame, CourseListFragment3.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
