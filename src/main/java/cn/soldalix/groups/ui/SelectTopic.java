/*
 * Hosts TopicFragment for a group. createIntent stores the group id and number, and onCreate reads
 * those two strings back and passes them as separate arguments instead of forwarding the whole
 * extras bundle.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.TopicFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SelectTopic extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context ctx, String groupId,String groupNumber) {
        Intent intent =  new Intent(ctx, SelectTopic.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        

        if (savedInstanceState == null) {
            // Any other extras on the intent are ignored, because only group_id and group_number
            // reach the fragment.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, TopicFragment.newInstance(getIntent().getStringExtra("group_id"),
                            getIntent().getStringExtra("group_number")))
                    .commit();
        }
    }
}
