/*
 * Hosts an EvaluateListFragment built from the launch extras: the title, group id, group number
 * and the camel-case ratingType key.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.EvaluateListFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ClassItemRating extends MGBaseFragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // The intent is read before the check but is used only when a new fragment is added.
        Intent i = getIntent();
        // On recreation the restored fragment is kept, so a second copy is not added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    EvaluateListFragment.newInstance(i.getExtras())).commit();
        }
    }

    public static Intent newIntent(Context context, String title, String groupId, String groupNumber, String type) {
        Intent i = new Intent(context, ClassItemRating.class);
        i.putExtra("title", title);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("ratingType", type);
        return i;
    }
}
