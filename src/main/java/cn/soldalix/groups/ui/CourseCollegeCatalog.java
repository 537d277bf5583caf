/*
 * Hosts a CourseCollegeCatalogFragment for one catalog, given by a category id and a title.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseCollegeCatalogFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 教务的目录
 *
 */
public class CourseCollegeCatalog extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String catId, String catTitle) {
        Intent i = new Intent(context, CourseCollegeCatalog.class);
        i.putExtra("category_id", catId);
        i.putExtra("title", catTitle);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        Intent i = getIntent();
        // replace runs on every onCreate without a saved-state check, so each creation shows a
        // fresh fragment built from the intent extras.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                CourseCollegeCatalogFragment.newInstance(i.getExtras())).commit();
    }
}
