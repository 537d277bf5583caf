/*
 * Hosts the evaluation wall fragment. It has no intent factory, so whatever extras the launching
 * intent holds become the fragment's arguments, added only on first creation.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.EvaluationWallFragment;
import cn.soldalix.hn.yhqjyj.R;

public class EvaluationWall extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, EvaluationWallFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
