/*
 * Hosts CollectTabFragment for a group and passes the group fields and message type as extras. The
 * fragment is added only on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CollectTabFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ResourceSummaryTab extends MGBaseFragmentActivity {

    /**
     * @param context 上下文
     * @param groupId      班群ID
     * @param groupType    班群类型
     * @param groupName    班群名称
     * @param messageType  信息类型
     */
    public static Intent buildIntent(Context context, String groupId, String groupNumber,
                                     String groupName, String groupType, String messageType) {
        // Keys match those of the other group launchers, so the fragment can read group_id,
        // group_number, group_name, group_type and message_type the usual way.
        Intent intent = new Intent(context, ResourceSummaryTab.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Fragment fragment = CollectTabFragment.newInstance(getIntent().getExtras());
        // Skipping the add after recreation avoids a second CollectTabFragment on top of the one
        // the framework restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.content_frame, fragment).commit();
        }
    }
}
