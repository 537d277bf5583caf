/*
 * Opens the teaching course selection fragment for a group member. It carries any previously
 * chosen ids plus relation, contact and group details.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.TeachCourseSelectFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class EditTeacherCourse extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, ArrayList<String> ids, String groupNumber, String title, String relationId, String userId, String type, String groupType) {
        Intent intent = new Intent(context, EditTeacherCourse.class);
        // A null or empty id list is left out, so the fragment sees no preselection key at all.
        if (ids != null && !ids.isEmpty()) {
            intent.putExtra("selected_ids_in", ids);
        }

        intent.putExtra("title", title);
        // select_mode is fixed at 2 for every intent from this factory.
        intent.putExtra("select_mode", 2);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("relation_id", relationId);
        intent.putExtra("contact_id", userId);
        intent.putExtra("type", type);
        intent.putExtra("group_type", groupType);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, TeachCourseSelectFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
