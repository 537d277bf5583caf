/*
 * Hosts the homework grading screen: newIntent stores the message id and group number, onCreate
 * adds a GradeSelectFragment built from those extras when starting fresh, and back presses are
 * first handed to UiHelper.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GradeSelectFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 发布作业评分界面
 */
public class PublishHomeWorkGrade extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String msgId, String groupNumber) {
        Intent intent = new Intent(context, PublishHomeWorkGrade.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The default back step runs only if UiHelper returns false.
        if (!UiHelper.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Skipped on recreation, when the fragment manager restores the earlier fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, GradeSelectFragment.newInstance(getIntent().getExtras())).commit();
        }
    }

}
