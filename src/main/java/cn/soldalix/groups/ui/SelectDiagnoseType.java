/*
 * Hosts LeaveReasonFragment in content_frame with the launch extras as its arguments. createIntent
 * takes no values of its own. It writes category_name and group_number as null string extras, so
 * both keys exist in the bundle but hold nothing.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.LeaveReasonFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class SelectDiagnoseType extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SelectDiagnoseType.class);
        // 预设选中项
        if (!StringUtils.isEmpty((String) null)) {
            ArrayList<String> selectedIdsIn = new ArrayList<String>();
            selectedIdsIn.add(null);
            intent.putExtra("selected_ids_in", selectedIdsIn);
        }
        intent.putExtra("category_name", (String) null);
        intent.putExtra("group_number", (String) null);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // On recreation the earlier fragment is restored by the FragmentManager, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, LeaveReasonFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
