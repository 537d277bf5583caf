/*
 * Hosts PublishMessageGroupFragment to choose the group a message is published to. createIntent
 * adds no extras, so a message type arrives only if setMessageType is called on that intent before
 * launch.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageGroupFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 选择发布消息的群
 */
public class SelectPublishMessageGroup extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context ctx) {
        Intent intent = new Intent(ctx, SelectPublishMessageGroup.class);
        return intent;
    }

    /**
     * Writes message_type into the given intent. Calling it twice keeps only the last value,
     * because a later putExtra replaces the key.
     */
    public static void setMessageType(Intent intent,String messageType) {
        intent.putExtra("message_type", messageType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        
        // Skipped on recreation so the restored fragment is not duplicated.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, PublishMessageGroupFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
