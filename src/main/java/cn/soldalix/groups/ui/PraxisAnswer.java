/*
 * Hosts the answer screen of an online practice: the group number and message id travel as extras
 * and reach a PraxisAnswerFragment, which is added only when the activity starts fresh.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisAnswerFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 在线练习答题主页
 */
public class PraxisAnswer extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupNumber, String msgId) {
        Intent intent = new Intent(context, PraxisAnswer.class);
        intent.putExtra("group_number", groupNumber);
        // The practice is identified by its message id under "msg_id", the key that
        // PraxisAnswerResult, PraxisAnswerTeacher and PraxisRank also use.
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, PraxisAnswerFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
