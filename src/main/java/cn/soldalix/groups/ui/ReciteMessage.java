/*
 * Hosts HomeworkMessageFragment, launched with search options serialized into a single "options"
 * extra that the fragment receives in its extras Bundle.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ReciteMessage extends MGBaseFragmentActivity {

    /**
     * opt must be non-null because toJson23 is called on it. FLAG_ACTIVITY_CLEAR_TOP closes the
     * activities above an existing ReciteMessage in the task instead of pushing another instance.
     */
    public static Intent buildIntent(Context context, SearchMessageFragment.SearchOptions opt) {
        return new Intent(context, ReciteMessage.class)
                .putExtra("options", opt.toJson23())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Fragment fragment = HomeworkMessageFragment.newInstance(getIntent().getExtras());
        // The fragment is added only when there is no saved state, because otherwise the fragment
        // manager has already restored one into content_frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }
}
