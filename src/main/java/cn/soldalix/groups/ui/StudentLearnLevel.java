/*
 * Hosts StudentLearnLevelFragment in content_frame. newIntent stores a contact id, a title and a
 * group number, and onCreate passes those extras to the fragment when the Activity is first
 * created.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.StudentLearnLevelFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学生学习水平
 */
public class StudentLearnLevel extends MGBaseFragmentActivity {
    /**
     * title is filed under contact_name, the same key StudentBaseInfo and StudentRecord use for
     * their title argument.
     */
    public static Intent newIntent(Context context, String contact_id, String title, String group_number) {
        Intent i = new Intent(context, StudentLearnLevel.class);
        i.putExtra("contact_id", contact_id);
        i.putExtra("contact_name", title);
        i.putExtra("group_number", group_number);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // No add happens on recreation, because the FragmentManager has already restored the
        // earlier fragment.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, StudentLearnLevelFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
