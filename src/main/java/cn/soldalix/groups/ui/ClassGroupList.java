/*
 * Hosts a ClassGroupListFragment and hands it the group number, id and name that newIntent packs
 * into the intent.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ClassGroupListFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Description:
 * 班级群组列表
 */
public class ClassGroupList extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // Added only on first creation; on recreation the fragment manager restores the existing
        // fragment, so adding again would duplicate it.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    ClassGroupListFragment.newInstance(i.getExtras())).commit();
        }
    }

    /**
     * Callers pass the group number before the id, which is the reverse of the order used by
     * several sibling builders.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupId, String name) {
        Intent i = new Intent(context, ClassGroupList.class);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_id", groupId);
        i.putExtra("group_name", name);
        return i;
    }
}
