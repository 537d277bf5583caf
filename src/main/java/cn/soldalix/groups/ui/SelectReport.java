/*
 * Opens ReportFragment for an item given by msg_id and a type string. createIntent sets both, and
 * they reach the fragment through the extras bundle.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ReportFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SelectReport extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String id, String type) {
        Intent intent = new Intent(context, SelectReport.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("type", type);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Guarded by savedInstanceState, so a recreated activity keeps the restored fragment
        // instead of adding another.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, ReportFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
