/*
 * Hosts SubscriberListFragment in content_frame. The launching Intent carries no extras of its
 * own, and onCreate adds the fragment only on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SubscriberListFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学校通知列表
 */
public class SubscriberList extends MGBaseFragmentActivity {

    /**
     * 创建新的学校通知列表意图
     *
     * @param context 上下文
     * @return 意图
     */
    public static Intent newIntent(Context context) {
        // No extras are set, so unless a caller adds some, getExtras in onCreate returns null.
        return new Intent(context, SubscriberList.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            // Intent.getExtras returns null when the Intent has no extras, so with newIntent's
            // Intent the fragment factory is passed null.
            fm.beginTransaction().add(R.id.content_frame, SubscriberListFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
