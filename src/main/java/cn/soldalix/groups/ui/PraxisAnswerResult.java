/*
 * Shows a practice result: newIntent keeps the paper id and group number as extras, and onCreate
 * gives them to a PraxisResultFragment when there is no saved state.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisResultFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 在线练习结果
 */
public class PraxisAnswerResult extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String paperId, String groupNumber) {
        Intent intent = new Intent(context, PraxisAnswerResult.class);
        // The paper id is stored under "msg_id", so a reader of this intent must look up that key
        // and not a paper key.
        intent.putExtra("msg_id", paperId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, PraxisResultFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
