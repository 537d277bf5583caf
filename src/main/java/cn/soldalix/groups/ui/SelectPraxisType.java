/*
 * Hosts PraxisTypeFragment for a group. createIntent stores the group number and a boolean my_self
 * flag, and the extras bundle becomes the fragment's arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisTypeFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SelectPraxisType extends MGBaseFragmentActivity {
    

    /**
     * my_self is always written, so a false value is stored explicitly rather than being absent.
     */
    public static Intent createIntent(Context ctx, String groupNumber,boolean myself) {
        Intent intent =  new Intent(ctx, SelectPraxisType.class)
                .putExtra("group_number", groupNumber)
        .putExtra("my_self", myself);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        

        // Adds the fragment only when there is no saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, PraxisTypeFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
