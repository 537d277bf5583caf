/*
 * Hosts EvaluationResultFragment in content_frame. newIntent carries a student id, a subtitle and
 * group id, number and name, and onCreate wraps those extras in the fragment and adds it only when
 * the Activity is first created.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.EvaluationResultFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学生评价结果
 */
public class StudentEvaluateResult extends MGBaseFragmentActivity {
    /**
     * It takes the same five arguments under the same five keys as
     * TeacherEvaluateResult.newIntent. The two differ only in the Activity they start, and
     * therefore in the fragment that is shown.
     */
    public static Intent newIntent(Context context, String studentId, String title,
                                   String groupId, String groupNumber, String groupName) {
        Intent i = new Intent(context, StudentEvaluateResult.class);
        i.putExtra("contact_id", studentId);
        i.putExtra("sub_title", title);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name", groupName);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();

        // The fragment is built inside the guard, so a recreated Activity neither builds nor adds
        // one and keeps the restored instance.
        if (savedInstanceState == null) {
            Fragment f = EvaluationResultFragment.newInstance(getIntent().getExtras());
            fm.beginTransaction().add(R.id.content_frame, f).commit();
        }
    }
}
