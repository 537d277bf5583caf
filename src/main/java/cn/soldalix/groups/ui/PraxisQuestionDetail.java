/*
 * Shows a practice question's detail: newIntent stores text and position, putDispUncorrect can add
 * a flag afterwards, and onCreate gives the resulting extras to a PraxisResultFragment2 once.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisResultFragment2;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 在线练习，试题详情
 */
public class PraxisQuestionDetail extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String text, int position) {
        Intent intent = new Intent(context, PraxisQuestionDetail.class);
        intent.putExtra("text", text);
        intent.putExtra("position", position);
        return intent;
    }

    /**
     * This only ever sets the flag to true, so leaving the call out means the extra is absent; it
     * must run before the intent is started.
     */
    public static void putDispUncorrect(Intent i) {
        i.putExtra("disp_uncorrect", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, PraxisResultFragment2.newInstance(getIntent().getExtras())).commit();
        }
    }
}
