/*
 * Sets who can see a message: newIntent stores the group details plus the message type, and
 * onCreate passes that bundle to VisibilityRangeFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VisibilityRangeFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 消息可见范围设置
 */
public class MessageVisualRange extends MGBaseFragmentActivity {

    /**
     * The last parameter, type, is the message type stored under message_type, while groupType
     * goes under group_type; passing the two strings the wrong way round still compiles.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType,
                                   String type) {
        Intent intent = new Intent(context, MessageVisualRange.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Added only on a fresh start, keeping a single fragment after recreation.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.content_frame, VisibilityRangeFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
