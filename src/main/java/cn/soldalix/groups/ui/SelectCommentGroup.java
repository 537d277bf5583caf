/*
 * Hosts MemberSectionPickerFragment in content_frame with the launch extras as its arguments.
 * createIntent stores two group strings and a text value.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MemberSectionPickerFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 选评论对象
 */
public class SelectCommentGroup extends MGBaseFragmentActivity {

    /**
     * The keys written are group_id, group_number and text. text is passed through as it is, and
     * null is allowed.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId, String text) {
        Intent intent = new Intent(context, SelectCommentGroup.class);
        intent.putExtra("group_id", groupNumber);
        intent.putExtra("group_number", groupId);
        intent.putExtra("text", text);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added once. After recreation the FragmentManager restores the existing
        // one.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, MemberSectionPickerFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
