/*
 * Passes the user id, group number and a type string from newIntent to the height and weight edit
 * fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.HeightWeightEditFragment;
import cn.soldalix.hn.yhqjyj.R;

public class EditHeightOrWeightInfo extends MGBaseFragmentActivity {
    public static Intent newIntent(Context context, String userId, String groupNumber, String type) {
        Intent intent = new Intent(context, EditHeightOrWeightInfo.class);
        intent.putExtra("contact_id", userId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is added once. On recreation the restored one is kept, which avoids a
        // second copy in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, HeightWeightEditFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
