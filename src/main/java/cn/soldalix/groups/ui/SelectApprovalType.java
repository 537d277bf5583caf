/*
 * Opens a picker hosting ApprovalTypeFragment, set up entirely through extras that createIntent
 * builds. These are an optional preselected id, a title stored as category_name, the message type,
 * the group id, number and name, and an is_first flag set to false.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ApprovalTypeFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 选审批类型
 */
public class SelectApprovalType extends MGBaseFragmentActivity {

    /**
     * A single preselected id is wrapped in a one-element ArrayList under selected_ids_in. For
     * example, selectedIds "7" becomes the list ["7"]. A null or empty id adds no such key, so the
     * picker starts with nothing preselected.
     */
    public static Intent createIntent(Context context, String selectedIds, String title, String messageType, String groupId, String groupNumber, String groupName) {
        Intent intent = new Intent(context, SelectApprovalType.class);
        // 预设选中项
        if (!StringUtils.isEmpty(selectedIds)) {
            ArrayList<String> selectedIdsIn = new ArrayList<String>();
            selectedIdsIn.add(selectedIds);
            intent.putExtra("selected_ids_in", selectedIdsIn);
        }
        intent.putExtra("category_name", title);

        // This factory writes is_first as false. The only way to change it is to edit the returned
        // intent before starting it.
        intent.putExtra("is_first", false);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added once. A recreated activity relies on the FragmentManager to
        // restore it.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, ApprovalTypeFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }

    }
}
