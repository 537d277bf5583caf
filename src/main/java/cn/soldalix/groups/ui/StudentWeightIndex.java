/*
 * Hosts GrowWeightIndexFragment in content_frame. newIntent carries a contact id and a group
 * number, and onCreate forwards those extras to the fragment on first creation only.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GrowWeightIndexFragment;
import cn.soldalix.hn.yhqjyj.R;

public class StudentWeightIndex extends MGBaseFragmentActivity {
    /**
     * It sets exactly the same two keys as StudentWeightInfo.newIntent, so the Intent's target
     * class alone decides which of the two weight fragments opens.
     */
    public static Intent newIntent(Context context, String contact_id, String groupNumber) {
        Intent intent = new Intent(context, StudentWeightIndex.class);
        intent.putExtra("contact_id", contact_id);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // The guard stops recreation from stacking a second fragment over the restored one.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, GrowWeightIndexFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
