package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddGroupEntryFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 添加群组: find a group by its number or create one. The screen closes with the result of the
 * group screen it opened.
 */
public class AddGroup extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AddGroup.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, AddGroupEntryFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
