/*
 * Hosts PublishResourceFragment for publishing a resource message to a group. buildIntent packs
 * the group details, message type and category into extras. onCreate hands the whole extras Bundle
 * to the fragment on first creation only.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PublishResourceFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 发布资源信息界面
 * 
 */
public class PublishResourceMessage extends MGBaseFragmentActivity {

    /**
     * All seven values go in as String extras; category_id is a String here, whereas
     * PublishVScreenMessage stores it as a long.
     */
    public static Intent buildIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String categoryId, String categoryName) {
        Intent cb = new Intent(context, PublishResourceMessage.class);
        cb.putExtra("group_id", groupId).putExtra("group_number", groupNumber).putExtra("group_name", groupName)
                .putExtra("group_type", groupType).putExtra("message_type", messageType).putExtra("category_id", categoryId)
                .putExtra("category_name", categoryName);
        return cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A transaction is begun every time but committed only when there is no saved state. After
        // recreation the fragment manager restores the earlier fragment, and adding another would
        // stack a duplicate in content_frame.
        if (savedInstanceState == null) {
            Fragment fragment = PublishResourceFragment.newInstance(getIntent().getExtras());
            ft.add(R.id.content_frame, fragment);
            ft.commit();
        }
    }
}
