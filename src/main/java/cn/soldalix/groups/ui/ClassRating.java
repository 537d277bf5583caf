/*
 * Hosts a RatingDialogFragment as an ordinary fragment in content_frame, passing it the group
 * number, group name and ratingType extras.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.RatingDialogFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ClassRating extends MGBaseFragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Intent i = getIntent();
        // Added only on first creation; after a configuration change the fragment manager restores
        // the earlier instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    RatingDialogFragment.newInstance(i.getExtras())).commit();
        }
    }

    public static Intent newIntent(Context context, String groupNumber, String name, String ratingType) {
        Intent i = new Intent(context, ClassRating.class);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name", name);
        // Stored under the camel-case key ratingType, the same key the other rating screens use.
        i.putExtra("ratingType", ratingType);
        return i;
    }
}
