/*
 * Hosts ResourceTypeFragment to choose a resource type in a group. createIntent marks the current
 * resource as the single preselected id and stores its name under category_name, the same keys
 * that SelectHomeworkCategory and SelectSignType use.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ResourceTypeFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class SelectResourceType extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context context, String groupNumber, String resourceId, String resourceName) {
        Intent intent = new Intent(context, SelectResourceType.class);
        // A null or empty resourceId leaves no selected_ids_in; otherwise the list holds exactly
        // that one id.
        if(!StringUtils.isEmpty(resourceId)) {
            ArrayList<String> selectedIds = new ArrayList<>();
            selectedIds.add(resourceId);
            intent.putExtra("selected_ids_in", selectedIds);
        }
        // The resource name goes under category_name, so the fragment must read it from that key.
        intent.putExtra("category_name", resourceName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        

        // Only the first creation adds the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, ResourceTypeFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
