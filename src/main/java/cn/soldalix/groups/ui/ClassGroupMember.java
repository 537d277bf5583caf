/*
 * Hosts a GroupMemberFragment and hands it every launch extra: the group id, name and number, a
 * parent id and a subtitle.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupMemberFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ClassGroupMember extends MGBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // Added only when there is no saved state, because the fragment manager restores the
        // earlier fragment on recreation.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    GroupMemberFragment.newInstance(i.getExtras())).commit();
        }
    }

    /**
     * A null parentId or subTitle is still written, as a null String extra under its key.
     */
    public static Intent newIntent(Context context, String groupId, String groupName, String
            groupNumber, String parentId, String subTitle) {
        Intent i = new Intent(context, ClassGroupMember.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_name", groupName);
        i.putExtra("group_number", groupNumber);
        i.putExtra("parent_id", parentId);
        i.putExtra("sub_title", subTitle);
        return i;
    }
}
