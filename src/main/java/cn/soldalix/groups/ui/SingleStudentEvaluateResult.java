/*
 * Hosts EvaluateDetailFragment in content_frame. There is no Intent factory here, so callers set
 * the extras themselves, and onCreate forwards every one of them to the fragment.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.EvaluateDetailFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 显示一个学生的评价
 */
public class SingleStudentEvaluateResult extends MGBaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();

        Fragment f = EvaluateDetailFragment.newInstance(getIntent().getExtras());
        // Adding only on first creation avoids a second copy; on recreation the FragmentManager
        // restores the earlier fragment and the one built above is left unused.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, f).commit();
        }
    }
}
