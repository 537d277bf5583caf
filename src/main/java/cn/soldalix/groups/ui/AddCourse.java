package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseListFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * One level of the course category tree (grade, subject, version) of a type. Each level opens the
 * next one for result, and a choice made at the last level is passed back up through every level.
 */
public class AddCourse extends MGBaseFragmentActivity {

    /**
     * The category type of this level goes under "type", which CourseListFragment queries.
     */
    public static Intent newIntent(Context context, String type) {
        Intent intent = new Intent(context, AddCourse.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * The parent category whose children this level lists; without it the top level is listed.
     */
    public static void putCategoryId(String categoryId, Intent intent) {
        intent.putExtra("category_id", categoryId);
    }

    /**
     * The title of the level: the text of the screen's title bar.
     */
    public static void putTitle(String title, Intent intent) {
        intent.putExtra("title", title);
    }

    /**
     * The fragment of the level; subclasses give their own.
     */
    protected Fragment createFragment(Intent intent) {
        return CourseListFragment.newInstance(intent.getExtras());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, createFragment(getIntent())).commit();
        }
    }
}
