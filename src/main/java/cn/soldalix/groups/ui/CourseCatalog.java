/*
 * Hosts a CourseCatalogFragment built from a category id and a title taken from the launch extras.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseCatalogFragment;
import cn.soldalix.hn.yhqjyj.R;

public class CourseCatalog  extends MGBaseFragmentActivity {

    /**
     * The first string argument is stored under category_id and the second under title.
     */
    public static Intent newIntent(Context context, String name, String type) {
        Intent i = new Intent(context, CourseCatalog.class);
        i.putExtra("category_id", name);
        i.putExtra("title", type);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Intent i = getIntent();
        // Adds the catalog fragment, built from the launch extras, into content_frame.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                CourseCatalogFragment.newInstance(i.getExtras())).commit();
    }
}
