/*
 * Hosts SelectGradeModelFragment in content_frame. createIntent stores an optional preselected id
 * and a title under category_name.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectGradeModelFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 选年级
 */
public class SelectGradeType extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String selectedIds, String title) {
        Intent intent = new Intent(context, SelectGradeType.class);
        // 预设选中项
        if (!StringUtils.isEmpty(selectedIds)) {
            ArrayList<String> selectedIdsIn = new ArrayList<String>();
            selectedIdsIn.add(selectedIds);
            intent.putExtra("selected_ids_in", selectedIdsIn);
        }
        intent.putExtra("category_name", title);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added once. A recreated activity keeps the one the FragmentManager
        // restores.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, SelectGradeModelFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }
    }
}
