/*
 * Opens a homework category picker by passing the intent extras straight to
 * HomeworkCategoryFragment. createIntent packs the current category as a one-element
 * selected_ids_in list, together with the category name and group number.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.HomeworkCategoryFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class SelectHomeworkCategory extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context context, String categoryId, String groupNumber, String categoryName) {
        Intent intent = new Intent(context, SelectHomeworkCategory.class);
        // A null or empty categoryId leaves selected_ids_in out entirely rather than storing an
        // empty list. A categoryId of "12" makes the extra the list ["12"].
        if(!StringUtils.isEmpty(categoryId)) {
            ArrayList<String> selectedIds = new ArrayList<>();
            selectedIds.add(categoryId);
            intent.putExtra("selected_ids_in", selectedIds);
        }
        // The name and group number are always written, even when they are null.
        intent.putExtra("category_name", categoryName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        

        // Only the first creation adds the fragment; on recreation the existing one is restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, HomeworkCategoryFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
