/*
 * Hosts the screen for publishing an approval message: newIntent chains group id, number and name,
 * message type and category into the intent, onCreate adds a PublishApprovalFragment once, and
 * back presses go to UiHelper before the default handling.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PublishApprovalFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 发布审批消息界面
 */
public class PublishApproval extends MGBaseFragmentActivity {
    
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String type, String categoryId, String categoryName) {
        return new Intent(context, PublishApproval.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("message_type", type)
                .putExtra("category_id", categoryId)
                .putExtra("category_name", categoryName);
    }
    
    @Override
    public void onBackPressed() {
        // UiHelper.handleBackPressed decides first, and the activity's normal back behaviour runs
        // only when it returns false; a true result skips the default back step.
        if (!UiHelper.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is built through newInstance from the full extras bundle.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, PublishApprovalFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
