/*
 * Shows the evaluation result fragment for a contact. The appellation is stored under "sub_title",
 * alongside the group id, number and name.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.EvaluateResultFragment;
import cn.soldalix.hn.yhqjyj.R;

public class EvaluateResultTab extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String userId, String appellation, String groupId, String groupNumber, String groupName) {
        Intent intent = new Intent(context, EvaluateResultTab.class);
        intent.putExtra("contact_id", userId);
        intent.putExtra("sub_title", appellation);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Only first creation adds the fragment, because the fragment manager restores it after
        // recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, EvaluateResultFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
