/*
 * Shows a practice list fragment for one category, passing the category id and name from newIntent
 * as the fragment's arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisListFragment;
import cn.soldalix.hn.yhqjyj.R;

public class CreatePraxis extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String categoryId, String categoryName) {
        Intent intent = new Intent(context, CreatePraxis.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        // A transaction is begun on every creation but committed only when there is no saved
        // state, so on recreation the restored fragment stays and nothing is added.
        FragmentTransaction ft = fm.beginTransaction();
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, PraxisListFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
