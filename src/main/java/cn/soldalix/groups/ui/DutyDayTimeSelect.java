/*
 * Shows the duty time selection fragment, seeded with the text passed through newIntent.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.DutyTimeFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 时间选择
 */
public class DutyDayTimeSelect extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String text) {
        Intent intent = new Intent(context, DutyDayTimeSelect.class);
        intent.putExtra("text", text);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The extras, including "text", become the fragment's arguments, and nothing is added
        // while saved state is being restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, DutyTimeFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
