/*
 * Hosts ApprovalCategoryFragment in content_frame. createIntent stores an optional preselected id,
 * a title under category_name, and the crmContactCatetory value under group_number.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ApprovalCategoryFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class SelectCrmClientCategory extends MGBaseFragmentActivity {

    /**
     * crmContactCatetory is stored under group_number, so the fragment receives it through that
     * key. A non-empty selectId becomes a one-element selected_ids_in list, for example "3"
     * becomes ["3"]. An empty selectId adds nothing.
     */
    public static Intent createIntent(Context context, String crmContactCatetory,String selectId, String title) {
        Intent intent = new Intent(context, SelectCrmClientCategory.class);
        // 预设选中项
        if (!StringUtils.isEmpty(selectId)) {
            ArrayList<String> selectedIdsIn = new ArrayList<String>();
            selectedIdsIn.add(selectId);
            intent.putExtra("selected_ids_in", selectedIdsIn);
        }
        intent.putExtra("category_name", title);
        intent.putExtra("group_number", crmContactCatetory);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The transaction is built and committed in one chained call, and only when there is no
        // saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, ApprovalCategoryFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
