/*
 * Hosts a CollegeCourseFragment built from the three extras that newIntent writes.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CollegeCourseFragment;
import cn.soldalix.hn.yhqjyj.R;

public class CollegeCourseInfo extends MGBaseFragmentActivity {

    /**
     * The id argument is stored under msg_id and type under category_id, while name becomes the
     * title.
     */
    public static Intent newIntent(Context context, String id, String type, String name) {
        Intent i = new Intent(context, CollegeCourseInfo.class);
        i.putExtra("category_id", type);
        i.putExtra("title", name);
        i.putExtra("msg_id", id);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        Intent i = getIntent();
        // The fragment is added only on first creation; after recreation the fragment manager
        // brings back the earlier one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    CollegeCourseFragment.newInstance(i.getExtras())).commit();
        }
    }
}
