package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VScreenListFragment;
import cn.soldalix.hn.yhqjyj.R;

public class VScreenList extends MGBaseFragmentActivity {
    /**
     * The first argument is stored under "title". The fragment receives it with the other extras.
     */
    public static Intent newIntent(Context context, String msgId, String groupNumber, String groupName) {
        Intent intent = new Intent(context, VScreenList.class);
        intent.putExtra("title", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // replace first clears whatever content_frame already holds, then adds the list fragment.
        fm.beginTransaction().replace(R.id.content_frame, VScreenListFragment.newInstance(getIntent().getExtras())).commit();
    }
}
