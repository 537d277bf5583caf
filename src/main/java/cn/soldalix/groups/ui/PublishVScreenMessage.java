/*
 * Opens one of four publishing editors, chosen by the "type" extra. buildIntent stores the group
 * fields, the type selector, message_type and a long category_id. putTitle adds an optional title
 * and returns the Intent so calls can chain. onCreate reads "type" and passes the full extras
 * Bundle to the chosen fragment's newInstance.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PublishMarqueeMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishPicTextFragment;
import cn.soldalix.groups.ui.fragment.PublishTextFragment;
import cn.soldalix.groups.ui.fragment.PublishVideoFragment;
import cn.soldalix.hn.yhqjyj.R;

public class PublishVScreenMessage extends MGBaseFragmentActivity {

    /**
     * type picks the fragment in onCreate, while message_type is only passed through. category_id
     * is stored as a long, so whoever reads it needs getLongExtra.
     */
    public static Intent buildIntent(Context context, String type, String groupId, String groupNumber,
                                     String groupName, String groupType, String messageType, long categoryId) {
        return new Intent(context, PublishVScreenMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("type", type)
                .putExtra("message_type", messageType)
                .putExtra("category_id", categoryId);
    }

    /**
     * Returns the same Intent it was given, so it can be chained onto the result of buildIntent.
     */
    public static Intent putTitle(Intent intent, String title) {
        return intent.putExtra("title", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // "1" opens PublishPicTextFragment, "3" PublishVideoFragment and "4"
        // PublishMarqueeMessageFragment; any other value, such as "2" or null, opens
        // PublishTextFragment.
        if ("1".equals(type)) {
            fragment = PublishPicTextFragment.newInstance(intent.getExtras());
        } else if ("3".equals(type)) {
            fragment = PublishVideoFragment.newInstance(intent.getExtras());
        } else if ("4".equals(type)) {
            fragment = PublishMarqueeMessageFragment.newInstance(intent.getExtras());
        } else {
            fragment = PublishTextFragment.newInstance(intent.getExtras());
        }
        // replace is used with no saved-state check, so on recreation it swaps whatever fragment
        // was restored into content_frame for a new one built from the Intent extras.
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }
}
