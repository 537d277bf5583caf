/*
 * Hosts a category list fed by newIntent with a group id, category id and title, all forwarded as
 * the arguments of CategoryListFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CategoryListFragment;
import cn.soldalix.hn.yhqjyj.R;

public class MergeCourseUnit extends MGBaseFragmentActivity {

    /**
     * The parameters come as group id then category id while the extras are put the other way
     * round; only the keys decide where each value lands.
     */
    public static Intent newIntent(Context context, String groupId, String categoryId, String title) {
        Intent intent = new Intent(context, MergeCourseUnit.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Recreation keeps the restored fragment, so nothing is added then.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.content_frame, CategoryListFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
