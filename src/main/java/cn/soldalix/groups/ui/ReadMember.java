/*
 * Shows MemberGridFragment for one message, keyed by msg_id, group_number and type extras. The
 * optional sub_title and IS_RECITE extras are added by the put helpers before launch and reach the
 * fragment through the extras Bundle.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MemberGridFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 已读信息详情
 */
public class ReadMember extends MGBaseFragmentActivity {

    public static Intent buildIntent(Context context, String msgId, String groupNumber, String type) {
        Intent intent = new Intent(context, ReadMember.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("type", type);
        return intent;
    }

    public static void putSubTitle(Intent intent, String subTitle) {
        intent.putExtra("sub_title", subTitle);
    }

    /**
     * The key is the upper-case "IS_RECITE", unlike the lower snake_case keys elsewhere, and any
     * reader must use exactly that spelling.
     */
    public static void putIsRecite(Intent intent, boolean isRecite) {
        intent.putExtra("IS_RECITE", isRecite);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is built and added only on first creation; after recreation the fragment
        // manager restores the existing one into content_frame.
        if (savedInstanceState == null) {
            Fragment fragment = MemberGridFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }
}
