/*
 * Hosts SubscriberMessageFragment in content_frame. newIntent carries a group id, number, type and
 * name, and onCreate forwards those four extras to the fragment on first creation only.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SubscriberMessageFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SubscriberMessage extends MGBaseFragmentActivity {

    /**
     * The parameters run groupType then groupName, the reverse of TopicList.newIntent. Callers
     * must follow this order, or each value lands under the other's key.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupType, String groupName) {
        Intent i = new Intent(context, SubscriberMessage.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_type", groupType);
        i.putExtra("group_name", groupName);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // The guard keeps recreation from adding a second fragment over the restored one.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, SubscriberMessageFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
