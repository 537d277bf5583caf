/*
 * Launches ForwardGroupsFragment to forward a message. createIntent puts the message id and group
 * number into extras, and setMsgType can add a message type to that same intent. onCreate hands
 * the whole extras bundle to the fragment as its arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ForwardGroupsFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SelectGroupsToForward extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context ctx, String id,String number) {
        return new Intent(ctx, SelectGroupsToForward.class)
                .putExtra("msg_id", id)
                .putExtra("group_number", number);
    }


    /**
     * Changes the given intent in place and returns nothing, so call it after createIntent and
     * before the activity is started.
     */
    public static void setMsgType(Intent intent,String msgType) {
        intent.putExtra("msg_type", msgType);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        final Intent intent = getIntent();
        
        // Skipped when restoring state, because the fragment manager re-attaches the previous
        // fragment with its saved arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, ForwardGroupsFragment.newInstance(intent.getExtras()))
                    .commit();
        }
    }
}
