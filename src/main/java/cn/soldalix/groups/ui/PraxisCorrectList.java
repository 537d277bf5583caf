/*
 * Opens the correction list of a practice: paper id, question id, type and text go into the
 * intent, and onCreate places a PraxisAnswerFragment2 built from those extras into the content
 * frame once.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisAnswerFragment2;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 在线练习批改列表界面
 */
public class PraxisCorrectList extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String paperId ,String questionId, String type, String text) {
        Intent intent = new Intent(context, PraxisCorrectList.class);
        // Here the paper id uses the key "praxis_id", unlike the result screens, which store their
        // id under "msg_id".
        intent.putExtra("praxis_id", paperId);
        intent.putExtra("question_id", questionId);
        intent.putExtra("type", type);
        intent.putExtra("text", text);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, PraxisAnswerFragment2.newInstance(getIntent().getExtras())).commit();
        }
    }
}
