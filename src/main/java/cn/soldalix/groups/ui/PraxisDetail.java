/*
 * Shows one practice question in detail: newIntent stores the question id, a selection flag and a
 * list position, and onCreate hands the extras to a PraxisDetailFragment on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisDetailFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 在线练习详情
 */
public class PraxisDetail extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String questionId, boolean isSelected, int position) {
        Intent intent = new Intent(context, PraxisDetail.class);
        intent.putExtra("question_id", questionId);
        // The flag and the int position are stored as typed extras, so the reader must fetch them
        // with the matching boolean and int getters.
        intent.putExtra("is_selected", isSelected);
        intent.putExtra("position", position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, PraxisDetailFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
