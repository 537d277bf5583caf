/*
 * Hosts a NotifyListFragment for a college course category, given by a title and a category id.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.NotifyListFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学院课程的信息列表
 */
public class CollegeCourseList extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String name, String type) {
        Intent i = new Intent(context, CollegeCourseList.class);
        i.putExtra("title", name);
        i.putExtra("category_id", type);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        Intent i = getIntent();
        // Uses replace with no saved-state check, so each onCreate, including after recreation,
        // puts a fresh fragment built from the intent extras into content_frame in place of any
        // restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                NotifyListFragment.newInstance(i.getExtras())).commit();
    }
}
