/*
 * Hosts a CourseInfoDetailFragment for one group, given by the group id, number and type that
 * newIntent writes.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseInfoDetailFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 课程表课程表的统计信息
 */
public class CourseInfoDetail extends MGBaseFragmentActivity {

    /**
     * The first argument is stored under group_id and number under group_number; no group name is
     * written.
     */
    public static Intent newIntent(Context context, String name, String number, String type) {
        Intent i = new Intent(context, CourseInfoDetail.class);
        i.putExtra("group_id", name);
        i.putExtra("group_number", number);
        i.putExtra("group_type", type);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Intent i = getIntent();
        // The fragment is added only on first creation, so recreation keeps the one the manager
        // restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    CourseInfoDetailFragment.newInstance(i.getExtras())).commit();
        }

    }
}
