package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;

import java.util.ArrayList;

/**
 * 老师鼓励: praises (message type 1005) the one student named by the arguments, from the
 * questionnaire message "title": "sub_title" is the student's id and "contact_id" the name, as
 * TeacherEncourage.newIntent stores them.
 */
public final class TeacherEncourageFragment extends SelectEncourageFragment {

    public static TeacherEncourageFragment newInstance(Bundle args) {
        UserInfo2 student = new UserInfo2();
        student.setId(Long.valueOf(args.getString("sub_title")));
        student.setName(args.getString("contact_id"));
        ArrayList<UserInfo2> students = new ArrayList<UserInfo2>(1);
        students.add(student);
        args.putString("text", JsonHelper.getGson().toJson(students));
        args.putString("message_type", "1005");
        TeacherEncourageFragment f = new TeacherEncourageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(getArguments().getString("title")));
    }
}
