/*
 * Shows ReciteDetailFragment for one message, identified by msg_id together with its group fields.
 * Back presses go to UiHelper before the default handling. The fragment is attached only on first
 * creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ReciteDetailFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ReciteMessageDetail extends MGBaseFragmentActivity {

    /**
     * Parameter order differs from PublishMessage.buildIntent: groupType comes before groupName
     * here, so swapping arguments would silently store each under the other's key.
     */
    public static Intent buildIntent(Context context, String groupId, String groupNumber, String groupType,
                                     String groupName, String msgId) {
        Intent intent = new Intent(context, ReciteMessageDetail.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // A true result from UiHelper means the press was consumed and the activity is neither
        // popped nor finished.
        if (UiHelper.handleBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Fragment fragment = ReciteDetailFragment.newInstance(getIntent().getExtras());
        // Only the first creation adds the fragment; on recreation the restored fragment stays and
        // the instance built above is not attached.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }
}
