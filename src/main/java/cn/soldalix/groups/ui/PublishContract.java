/*
 * Hosts the screen for publishing a contract: newIntent chains group, parent and category fields
 * into the intent, and onCreate puts a PublishContractFragment built from those extras into the
 * content frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PublishContractFragment;
import cn.soldalix.hn.yhqjyj.R;

public class PublishContract extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupId, String groupNumber,
                                   String groupName, String parentId, String categoryId, String categoryName) {
        return new Intent(context, PublishContract.class)
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putExtra("parent_id", parentId)
                .putExtra("category_id", categoryId)
                .putExtra("category_name", categoryName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // This runs on every creation, including after recreation; because it uses replace rather
        // than add, the container ends up holding only the newly built fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, PublishContractFragment.newInstance(getIntent().getExtras())).commit();
    }
}
