/*
 * Shows the prize exchange fragment for a contact in a group, passing the contact id, subtitle,
 * group id and number from newIntent.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ExchangePrizeFragment;
import cn.soldalix.hn.yhqjyj.R;

public class EvaluateConvert extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String userId, String subTitle, String groupId, String groupNumber) {
        Intent intent = new Intent(context, EvaluateConvert.class);
        intent.putExtra("contact_id", userId);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is added only on first creation, so the restored fragment is kept after
        // recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, ExchangePrizeFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
