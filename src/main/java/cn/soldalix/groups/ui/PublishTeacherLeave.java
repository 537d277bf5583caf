/*
 * Hosts TeacherLeaveFragment in its own activity and passes group details, message type and
 * category through Intent extras. onCreate adds the fragment only on first creation and returns
 * early when restoring. Back presses are offered to UiHelper before the default handling.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.TeacherLeaveFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 老师请假
 */
public class PublishTeacherLeave extends MGBaseFragmentActivity {


    /**
     * No group_type extra is written by this builder, so a lookup of that key on the resulting
     * Intent returns null.
     */
    public static Intent buildIntent(Context context, String groupId, String groupNumber,
                                     String groupName, String messageType, String categoryId, String categoryName) {
        Intent intent = new Intent(context, PublishTeacherLeave.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // If UiHelper consumes the back press, the screen stays open and super is not called.
        if (UiHelper.handleBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // On restore the fragment manager has already reinstated TeacherLeaveFragment; returning
        // here keeps a second copy out of content_frame.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content_frame, TeacherLeaveFragment.newInstance(getIntent().getExtras()));
        ft.commit();
    }
}
