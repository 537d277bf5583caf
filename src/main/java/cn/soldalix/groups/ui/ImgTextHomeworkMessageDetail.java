/*
 * Displays the detail of an image-and-text homework notice: newIntent bundles the group
 * identifiers, group type, name and message id, onCreate passes them to
 * ImgTextHomeworkDetailFragment, and back presses go through UiHelper before the default handling.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ImgTextHomeworkDetailFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 图文作业通知详情
 */
public class ImgTextHomeworkMessageDetail extends MGBaseFragmentActivity {
    /**
     * Five strings in a row let a swapped argument compile silently; the order is group id,
     * number, type, name, then message id, and type lands under group_type.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber,
                                   String type, String groupName, String msgId) {
        Intent intent = new Intent(context, ImgTextHomeworkMessageDetail.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", type);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only if the helper did not consume the press.
        if (!UiHelper.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (savedInstanceState == null) {
            // Added once, on a fresh start; the fragment manager restores it after recreation.
            fragmentTransaction.add(R.id.content_frame, ImgTextHomeworkDetailFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
