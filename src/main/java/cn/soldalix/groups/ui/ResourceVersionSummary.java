/*
 * Shows MessageListFragment for a group and message type. Its builder takes the same arguments in
 * the same order as ResourceSummaryTab's but starts this activity.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MessageListFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ResourceVersionSummary extends MGBaseFragmentActivity {

    /**
     * groupName comes before groupType in the parameter list, while the extras are written in a
     * different order; only the keys matter to readers.
     */
    public static Intent buildIntent(Context context, String groupId, String groupNumber,
                                     String groupName, String groupType, String messageType) {
        Intent intent = new Intent(context, ResourceVersionSummary.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Fragment fragment = MessageListFragment.newInstance(getIntent().getExtras());
        // The fragment is attached on first creation only; after recreation the restored instance
        // stays in content_frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.content_frame, fragment).commit();
        }
    }
}
