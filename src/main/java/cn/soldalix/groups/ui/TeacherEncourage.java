/*
 * Hosts TeacherEncourageFragment in content_frame. newIntent bundles a title, a message id, a
 * student id and name, a group number and an image Uri, and onCreate forwards them on first
 * creation. Back presses go to UiHelper first, which may consume them.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.TeacherEncourageFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 老师鼓励
 */
public class TeacherEncourage extends MGBaseFragmentActivity {
    /**
     * TeacherEncourageFragment reads the student's id from "sub_title" and the name from
     * "contact_id". The image Uri is stored as a Parcelable extra.
     */
    public static Intent newIntent(Context context, String title, String msgId,
                                   String studentId, String groupNumber, String studentName, Uri img) {
        Intent intent = new Intent(context, TeacherEncourage.class);
        // The order of the putExtra calls does not matter, since each key is independent; only the
        // key each value is stored under does.
        intent.putExtra("title", title);
        intent.putExtra("sub_title", studentId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("content_uri", img);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", studentName);
        return intent;
    }
    @Override
    public void onBackPressed() {
        // When the helper returns true the press is treated as handled and the early return skips
        // super.onBackPressed, so the Activity stays open. When it returns false, normal back
        // handling runs.
        if (UiHelper.handleBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // Adding only on first creation keeps the restored fragment after recreation and avoids a
        // duplicate.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, TeacherEncourageFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
