package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseSelectFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Adds a course to the group's courses: hosts CourseSelectFragment, whose row opens the grade,
 * subject and version picker. The picked course comes back as this screen's result.
 */
public class AddResourceCourse extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupNumber, String groupName) {
        Intent intent = new Intent(context, AddResourceCourse.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    CourseSelectFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
