/*
 * Hosts a CollegeScoreFragment for a score query, built from the category id, title and a value
 * stored under extra_url.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CollegeScoreFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学院成绩查询
 */
public class CollegeCourseScore extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String id, String name, String nename) {
        Intent i = new Intent(context, CollegeCourseScore.class);
        i.putExtra("category_id", id);
        i.putExtra("title", name);
        // The third argument, nename, is stored under the key extra_url.
        i.putExtra("extra_url", nename);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        Intent i = getIntent();
        // replace runs on every creation, so a recreated activity shows a new fragment built from
        // the intent rather than the restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                CollegeScoreFragment.newInstance(i.getExtras())).commit();
    }
}
