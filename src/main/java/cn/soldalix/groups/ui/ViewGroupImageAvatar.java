/*
 * Hosts the group avatar screen. newIntent packs the group's id, number, name, type and title as
 * string extras. onCreate hands the whole extras bundle to GroupImageAvatarFragment inside the
 * content_frame container.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupImageAvatarFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Shows a group's avatar large, where managers change or delete it (GroupImageAvatarFragment).
 */
public class ViewGroupImageAvatar extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String groupType, String title) {
        return new Intent(context, ViewGroupImageAvatar.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("title", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one already added, and adding again would stack a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, GroupImageAvatarFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
