/*
 * Hosts BaseSelectFragment for choosing courses, configured entirely through extras. The String
 * createIntent sets at most one preselected id and a title under category_name. The list
 * createIntent sets a title under title, select_mode 2 and a full list of preselected ids.
 * setSelectDefault and setHomework add boolean flags to an intent that has already been built.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.BaseSelectFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 选课程
 */
public class SelectCourse extends MGBaseFragmentActivity {

    /**
     * A non-empty id becomes a one-element list. For example, "12" is stored as ["12"] under
     * selected_ids_in. A null or empty id leaves the key absent.
     */
    public static Intent createIntent(Context context, String selectedIds, String groupNumber, String title) {
        Intent intent = new Intent(context, SelectCourse.class);
        // 预设选中项
        if (!StringUtils.isEmpty(selectedIds)) {
            ArrayList<String> selectedIdsIn = new ArrayList<String>();
            selectedIdsIn.add(selectedIds);
            intent.putExtra("selected_ids_in", selectedIdsIn);
        }
        intent.putExtra("category_name", title);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Adds select_default true to an intent that already exists. Call it before the activity
     * starts.
     */
    public static void setSelectDefault(Intent intent) {
        intent.putExtra("select_default", true);
    }

    /**
     * The caller's list object is put in as it is. A null or empty list leaves selected_ids_in
     * unset instead of storing an empty list. The title goes under title here, not category_name.
     */
    public static Intent createIntent(Context context, ArrayList<String> checkedIds, String groupNumber, String title) {
        Intent intent = new Intent(context, SelectCourse.class);
        // 预设选中项
        if (checkedIds != null && !checkedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", checkedIds);
        }
        intent.putExtra("title", title);
        intent.putExtra("select_mode", 2);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * The key is spelled pHomewrok, and whatever reads this flag must use exactly that spelling.
     */
    public static void setHomework(Intent intent) {
        intent.putExtra("pHomewrok", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adding only on a fresh start keeps the restored selection fragment after a configuration
        // change.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, BaseSelectFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
