/*
 * Opens one message of a group. newIntent stores the group's id, number, type and name and the
 * message id as string extras, and onCreate passes all the extras to ViewMessageFragment in the
 * content_frame container. A back press goes first to UiHelper.handleBackPressed, and the activity
 * closes only when that returns false.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * One message of a group: its card, its likes and replies, and the reply bar.
 */
public class ViewMessage extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupType,
                                   String groupName, String msgId) {
        Intent intent = new Intent(context, ViewMessage.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // A true result means UiHelper already used the press, so the activity stays open.
        if (UiHelper.handleBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Recreation skips this, since the fragment manager brings back the fragment it already
        // holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, ViewMessageFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
