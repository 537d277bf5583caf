/*
 * Hosts StudentBaseInfoFragment in content_frame. newIntent packs a student id, a title and a
 * group number, and onCreate passes those extras unchanged to the fragment on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.StudentBaseInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

public class StudentBaseInfo extends MGBaseFragmentActivity {
    /**
     * The title argument is stored under contact_name and the student id under contact_id, so
     * these two keys carry a title and an id rather than a name pair.
     */
    public static Intent newIntent(Context context, String studentId, String title, String group_number) {
        Intent i = new Intent(context, StudentBaseInfo.class);
        i.putExtra("contact_id", studentId);
        i.putExtra("contact_name", title);
        i.putExtra("group_number", group_number);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // On recreation nothing is added, because the restored fragment already fills
        // content_frame.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, StudentBaseInfoFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
