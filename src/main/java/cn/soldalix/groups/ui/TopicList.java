/*
 * Hosts TopicListFragment in content_frame. newIntent records a group id, number, name and type,
 * and onCreate passes the extras Bundle to the fragment on first creation only.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.TopicListFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 讨论列表
 */
public class TopicList extends MGBaseFragmentActivity {
    /**
     * @param context     上下文
     * @param groupId     群组ID
     * @param groupNumber 讨论组的编号
     * @param groupName   群组的名称
     * @param groupType   群组的类别
     * @return intent
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        // The parameters run groupName then groupType, the opposite of
        // SubscriberMessage.newIntent. Mixing the two orders at a call site would swap the name
        // and type extras.
        Intent intent = new Intent(context, TopicList.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // Skipping the add when state is restored prevents a second topic list stacking over the
        // first.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, TopicListFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
