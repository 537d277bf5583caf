/*
 * Lists the users of a meeting room category, forwarding the category id and title from newIntent
 * to MeetingRoomUserFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MeetingRoomUserFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 会议用户列表界面
 */
public class MeetingRoomUser extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // The fragment is built and added only on a fresh start; on recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            MeetingRoomUserFragment fragment = MeetingRoomUserFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Stores category_id and title, the only extras this screen's own factory sets.
     */
    public static Intent newIntent(Context context, String categoryId, String title) {
        Intent intent = new Intent(context, MeetingRoomUser.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        return intent;
    }
}
