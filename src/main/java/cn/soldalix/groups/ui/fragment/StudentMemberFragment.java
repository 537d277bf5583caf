package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * 选择学生成员: picks students (user type "4") of a class and adds them to one of its sub-groups
 * (to_group_number), the way members are added from another group.
 */
public final class StudentMemberFragment extends AddMemberFromGroupFragment {

    public static StudentMemberFragment newInstance(Bundle args) {
        ArrayList<String> types = new ArrayList<String>();
        types.add("4");
        args.putStringArrayList("show_user_types", types);
        StudentMemberFragment f = new StudentMemberFragment();
        f.setArguments(args);
        return f;
    }
}
