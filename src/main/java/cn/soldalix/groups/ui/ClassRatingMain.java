/*
 * Hosts a ClassRatingListFragment for one group, identified by the group id and number that
 * newIntent writes.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ClassRatingListFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 点评
 */
public class ClassRatingMain extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Intent i = getIntent();
        // Skipped when there is saved state, because the fragment manager restores the earlier
        // fragment and adding again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    ClassRatingListFragment.newInstance(i.getExtras())).commit();
        }
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber) {
        Intent i = new Intent(context, ClassRatingMain.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        return i;
    }

}
