/*
 * Hosts StudentRecordFragment in content_frame. newIntent stores a contact id, a group number and
 * a title, and onCreate passes those extras to the fragment when the Activity is first created.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.StudentRecordFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 成长档案信息
 */
public class StudentRecord extends MGBaseFragmentActivity {
    /**
     * The last parameter, title, is stored under contact_name, so the fragment gets it from that
     * key and not from a title key.
     */
    public static Intent newIntent(Context context, String contact_id, String group_number, String title) {
        Intent i = new Intent(context, StudentRecord.class);
        i.putExtra("contact_id", contact_id);
        i.putExtra("group_number", group_number);
        i.putExtra("contact_name", title);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // Adding only when savedInstanceState is null prevents a second fragment after recreation.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, StudentRecordFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
