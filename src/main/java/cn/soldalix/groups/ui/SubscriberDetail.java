/*
 * Hosts SubscriberDetailFragment in content_frame. A caller builds the Intent with newIntent, may
 * add body text with putTextExtra, and starts it; onCreate then passes every extra to the fragment
 * on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SubscriberDetailFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学校通知详情
 */
public class SubscriberDetail extends MGBaseFragmentActivity {

    /**
     * 创建新的学校通知详情意图
     *
     * @param context 上下文
     * @param groupId 群编号
     * @param groupNumber 群代码
     * @return 意图
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber) {
        // Only group_id and group_number are set here, so the text key is absent unless
        // putTextExtra is called afterwards.
        Intent i = new Intent(context, SubscriberDetail.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        return i;
    }

    /**
     * 设置学校通知详情的文本
     *
     * @param intent 意图
     * @param text 文本
     */
    public static void putTextExtra(Intent intent, String text) {
        // Call this before starting the Activity. onCreate reads the extras only when it builds
        // the fragment, so text added later never reaches the fragment.
        intent.putExtra("text", text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            // Skipping the add on recreation leaves the restored fragment, and its arguments, in
            // place.
            fm.beginTransaction().add(R.id.content_frame, SubscriberDetailFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
