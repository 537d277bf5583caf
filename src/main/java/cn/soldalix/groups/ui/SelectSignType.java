/*
 * Hosts SignTypeFragment. createIntent stores the group number, the sign name under category_name
 * and, when signId is non-empty, a one-element selected_ids_in list. All of these reach the
 * fragment as its arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SignTypeFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class SelectSignType extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context context, String groupNumber, String signId, String signName) {
        Intent intent = new Intent(context, SelectSignType.class);
        // A null or empty signId leaves out the key instead of storing an empty list or a list
        // with a blank entry. A signId of "7" gives the list ["7"].
        if(!StringUtils.isEmpty(signId)) {
            ArrayList<String> selectedIds = new ArrayList<>();
            selectedIds.add(signId);
            intent.putExtra("selected_ids_in", selectedIds);
        }
        // category_name is the key even though the value is a sign name, so the fragment reads it
        // from there.
        intent.putExtra("category_name", signName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // Added only without saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, SignTypeFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
