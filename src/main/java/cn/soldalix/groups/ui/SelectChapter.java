/*
 * Hosts ChapterSelectFragment2 in content_frame with the launch extras as arguments. createIntent
 * sets the title, group number and group name. putExtras can then add more group fields,
 * message_type included, to that same intent before it is started.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChapterSelectFragment2;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 选章节
 */
public class SelectChapter extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String title, String groupNumber, String groupName) {
        Intent intent = new Intent(context, SelectChapter.class);
        intent.putExtra("title", title);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /**
     * This writes group_name and group_number again, so calling it after createIntent replaces the
     * values set there. share_group is stored as group_id, firstId as group_type and actionId as
     * message_type.
     */
    public static void putExtras(Intent intent, String share_group, String groupNumber, String groupName, String firstId, String actionId) {
        intent.putExtra("group_id", share_group);
        intent.putExtra("group_name",groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type",firstId);
        intent.putExtra("message_type",actionId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The guard keeps the restored fragment after a configuration change instead of adding a
        // duplicate.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, ChapterSelectFragment2.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
