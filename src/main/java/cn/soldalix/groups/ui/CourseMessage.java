/*
 * Hosts one course message fragment in a plain content frame, fed by the extras that newIntent
 * packs. onCreate forwards the whole extras bundle to the fragment, so the keys written in
 * newIntent are exactly what the fragment receives.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseMessageFragment;
import cn.soldalix.hn.yhqjyj.R;

public class CourseMessage extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId, String subTitle) {
        Intent intent = new Intent(context, CourseMessage.class);
        intent.putExtra("group_id",groupId);
        intent.putExtra("group_number",groupNumber);
        intent.putExtra("group_type",groupType);
        intent.putExtra("group_name",groupName);
        // The msgId argument is stored under the "title" key.
        intent.putExtra("title",msgId);
        intent.putExtra("sub_title",subTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Bundle arguments = getIntent().getExtras();
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, CourseMessageFragment.newInstance(arguments)).commit();
        }
    }

}
