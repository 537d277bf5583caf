/*
 * Lists the members who have not submitted a homework: newIntent records the message id and group
 * number, and onCreate passes the full extras bundle to HomeWorkUnsubmitFragment in the content
 * frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.HomeWorkUnsubmitFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 作业未提交人员
 */
public class HomeworkUnCommit extends MGBaseFragmentActivity {

    /**
     * The activity never reads these two extras itself; it only forwards them, so the keys set
     * here are exactly what the fragment gets.
     */
    public static Intent newIntent(Context context, String msgId, String groupNumber) {
        Intent intent = new Intent(context, HomeworkUnCommit.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (savedInstanceState == null) {
            // Added only when there is no saved state, so recreation keeps the single restored
            // fragment.
            fragmentTransaction.add(R.id.content_frame, HomeWorkUnsubmitFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
