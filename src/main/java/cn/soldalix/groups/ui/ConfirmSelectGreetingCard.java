/*
 * Hosts a GreetingCardFragment under the tag confirm_select_greeting_card and routes activity
 * results to it. newIntent stores the message id, contact id and name, the group number, and the
 * member item serialised as JSON text under json_string.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GreetingCardFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ConfirmSelectGreetingCard extends MGBaseFragmentActivity {


    public static Intent newIntent(Context context, String msgId,
                                   String userId, String userName, String groupNumber, ResourceListResponse.MemberItem memberItem) {
        Intent intent = new Intent(context, ConfirmSelectGreetingCard.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("contact_id", userId);
        intent.putExtra("contact_name", userName);
        intent.putExtra("group_number", groupNumber);
        // toJson is called on memberItem here, so it must be non-null; the fragment receives JSON
        // text, not the object.
        intent.putExtra("json_string", memberItem.toJson());
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks the fragment up by the same tag given in onCreate; renaming one without the other
        // stops results reaching it.
        Fragment f = getSupportFragmentManager().findFragmentByTag("confirm_select_greeting_card");
        // Results are skipped when the fragment is absent or not added, and the cast expects the
        // tagged fragment to be a GreetingCardFragment.
        if (f != null && f.isAdded()) {
            ((GreetingCardFragment) f).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // replace runs on every creation, so the tagged fragment is always a fresh one built from
        // the intent extras.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.content_frame,
                GreetingCardFragment.newInstance(getIntent().getExtras()), "confirm_select_greeting_card").commit();
    }

}
