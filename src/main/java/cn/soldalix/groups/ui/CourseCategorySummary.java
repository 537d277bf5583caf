/*
 * Hosts a CourseCategorySummaryFragment and passes it group and category details from the launch
 * extras.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseCategorySummaryFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学业的汇总统计
 */
public class CourseCategorySummary extends MGBaseFragmentActivity {

    /**
     * The first argument is stored as group_id and gName as group_name; msgType becomes
     * category_id and title becomes category_name.
     */
    public static Intent newIntent(Context context, String name, String number, String gName, String type, String msgType, String title) {
        Intent i = new Intent(context, CourseCategorySummary.class);
        i.putExtra("group_id", name);
        i.putExtra("group_number", number);
        i.putExtra("group_type", type);
        i.putExtra("group_name", gName);
        i.putExtra("category_id", msgType);
        i.putExtra("category_name", title);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Intent i = getIntent();
        // Only the first creation adds the fragment, because after recreation the fragment manager
        // has already restored it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    CourseCategorySummaryFragment.newInstance(i.getExtras())).commit();
        }

    }
}
