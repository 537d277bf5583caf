/*
 * Hosts a CourseInfoFragment for one course entry, passing it a message id, a category id, a title
 * and an int flag.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 课程信息的详情页面
 */
public class CourseInfo extends MGBaseFragmentActivity {

    /**
     * isWeek is written as an int extra under type, so it has to be read back as an int; name goes
     * to category_id and nameTitle to title.
     */
    public static Intent newIntent(Context context, String id, String name, int isWeek, String nameTitle) {
        Intent i = new Intent(context, CourseInfo.class);
        i.putExtra("msg_id", id);
        i.putExtra("category_id", name);
        i.putExtra("title", nameTitle);
        i.putExtra("type", isWeek);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        Intent i = getIntent();
        // Added only without saved state, since the fragment manager restores the existing
        // fragment on recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    CourseInfoFragment.newInstance(i.getExtras())).commit();
        }
    }
}
