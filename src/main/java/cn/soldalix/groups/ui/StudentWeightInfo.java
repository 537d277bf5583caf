/*
 * Hosts GrowWeightFragment in content_frame. newIntent carries a contact id and a group number,
 * and onCreate forwards those extras to the fragment on first creation only.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GrowWeightFragment;
import cn.soldalix.hn.yhqjyj.R;

public class StudentWeightInfo  extends MGBaseFragmentActivity {
    /**
     * The extras match StudentWeightIndex.newIntent key for key; only the target Activity, and so
     * the fragment, differs.
     */
    public static Intent newIntent(Context context, String contact_id, String groupNumber) {
        Intent intent = new Intent(context, StudentWeightInfo.class);
        intent.putExtra("contact_id", contact_id);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // When savedInstanceState is non-null, the restored fragment is kept and no new one is
        // added.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, GrowWeightFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
