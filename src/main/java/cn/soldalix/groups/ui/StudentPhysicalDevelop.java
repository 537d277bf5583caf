/*
 * Hosts StudentPhysicalDevelopFragment in content_frame. newIntent carries a contact id, a group
 * number and a contact name, and onCreate forwards those extras to the fragment on first creation
 * only.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.StudentPhysicalDevelopFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学生身体发育
 */
public class StudentPhysicalDevelop extends MGBaseFragmentActivity {
    /**
     * The argument order is group number, then contact name, which is the reverse of
     * StudentLearnLevel.newIntent; swapping them at a call site puts each value under the other's
     * key.
     */
    public static Intent newIntent(Context context, String contact_id, String group_number, String contactName) {
        Intent i = new Intent(context, StudentPhysicalDevelop.class);
        i.putExtra("contact_id", contact_id);
        i.putExtra("group_number", group_number);
        i.putExtra("contact_name", contactName);
        return i;
    }

    /**
     * onCreate is public here rather than protected. The system still calls it the same way.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // The guard keeps recreation from adding a duplicate over the restored fragment.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, StudentPhysicalDevelopFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
