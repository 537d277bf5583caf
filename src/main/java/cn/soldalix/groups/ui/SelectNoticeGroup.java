/*
 * Runs SelectGroupMembersFragment for choosing group members. createIntent sets the group id,
 * number and name, a select_all flag and any preselected ids. hideHeaderView, setTitle and
 * setExToast then adjust that same intent before launch, and onCreate hands every extra to the
 * fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class SelectNoticeGroup extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context ctx, String groupId, String groupName,String number,ArrayList<String> ids, boolean selectAll) {
        Intent intent =  new Intent(ctx, SelectNoticeGroup.class)
        .putExtra("group_id", groupId)
                .putExtra("group_number", number)
        .putExtra("group_name", groupName)
        .putExtra("select_all", selectAll);
        // A null or empty id list leaves out selected_ids_in instead of storing an empty list, so
        // the fragment sees the key only when something is preselected.
        if (ids != null && !ids.isEmpty()) {
            intent.putExtra("selected_ids_in", ids);
        }
        return intent;
    }

    /**
     * Stores header_view as false. Nothing here sets it to true, so an absent key is the other
     * case.
     */
    public static void hideHeaderView(Intent intent) {
        intent.putExtra("header_view", false);
    }

    public static void setTitle(Intent intent,String title) {
        intent.putExtra("title", title);
    }

    public static void setExToast(Intent intent,String ExToast) {
        intent.putExtra("ex_toast", ExToast);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, SelectGroupMembersFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
