/*
 * Shows the ranking of an online practice: group number, message id and text are stored as extras
 * and passed to a PraxisRankFragment when the activity is first created.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisRankFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 在线练习排名页面
 */
public class PraxisRank extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupNumber ,String msgId, String text) {
        Intent intent = new Intent(context, PraxisRank.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("text", text);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Skipped when restoring, since the fragment manager already brings the earlier fragment
        // back into the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, PraxisRankFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
