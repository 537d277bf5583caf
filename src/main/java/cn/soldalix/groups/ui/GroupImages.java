/*
 * Shows ImageGridFragment for one group in the shared content_frame layout; createIntent packs the
 * group's id, number, name and type, and onCreate hands that bundle on unchanged.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ImageGridFragment;
import cn.soldalix.hn.yhqjyj.R;

public class GroupImages extends MGBaseFragmentActivity {


    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,String groupType) {
        Intent i = new Intent(context, GroupImages.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name",groupName);
        i.putExtra("group_type",groupType);
        return i;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Intent i = getIntent();

        // The add runs on first launch only, which leaves the restored fragment in place after
        // recreation instead of adding a duplicate.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, ImageGridFragment.newInstance(i.getExtras())).commit();
        }
    }
}
