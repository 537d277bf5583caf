/*
 * Shows the chat session list; callers build the intent with newIntent, optionally attach filter
 * ids with putFilterIds, and onCreate forwards every extra to SessionListFragment.
 */
package cn.soldalix.groups.ui;


import cn.soldalix.groups.ui.fragment.SessionListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 会话消息列表
 */
public class IMSessionList extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, IMSessionList.class);
    }

    /**
     * 放入过滤id集合
     *
     * @param intent     intent
     * @param filterIds 过滤id集合
     */
    public static void putFilterIds(Intent intent, ArrayList<String> filterIds) {
        // ArrayList matches the Serializable overload of putExtra, so the list is stored as a
        // Serializable extra; a second call replaces the earlier list.
        intent.putExtra("filter_ids", filterIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Added only on a fresh start, so a recreated activity keeps the one restored fragment.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.content_frame, SessionListFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
