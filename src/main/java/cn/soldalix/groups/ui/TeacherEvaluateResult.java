/*
 * Hosts TeacherEvaluateResultFragment in content_frame. newIntent stores a student id, a subtitle
 * and group id, number and name, and onCreate hands those extras to the fragment only when the
 * Activity is first created.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.TeacherEvaluateResultFragment;
import cn.soldalix.hn.yhqjyj.R;

public class TeacherEvaluateResult extends MGBaseFragmentActivity {
    /**
     * The title argument is stored under sub_title, not title, and the student id under
     * contact_id. Both match the keys StudentEvaluateResult.newIntent uses.
     */
    public static Intent newIntent(Context context, String studentId, String title,
                                   String groupId, String groupNumber, String groupName) {
        Intent intent = new Intent(context, TeacherEvaluateResult.class);
        intent.putExtra("contact_id", studentId);
        intent.putExtra("sub_title", title);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // On recreation the guard leaves the restored fragment as the only child of content_frame.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, TeacherEvaluateResultFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
