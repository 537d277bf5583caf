/*
 * Shows the teacher-corrected result of a practice: newIntent stores the practice id and group
 * number, and onCreate adds a PraxisCorrectResultFragment built from those extras on first
 * creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisCorrectResultFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 在线练习，老师批改的结果页面
 */
public class PraxisAnswerTeacher extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context,String praxisId, String groupNumber) {
        Intent intent = new Intent(context, PraxisAnswerTeacher.class);
        // The practice id comes first in the argument list and is stored under "msg_id", as in
        // PraxisAnswerResult.
        intent.putExtra("msg_id", praxisId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, PraxisCorrectResultFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
