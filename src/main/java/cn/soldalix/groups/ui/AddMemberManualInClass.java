package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

/**
 * 手动添加班级成员: the direct add form, opened for a class (group type "2").
 */
public class AddMemberManualInClass extends DirectAddPerson {

    public static Intent createIntent(Context context, String groupNumber) {
        return new Intent(context, AddMemberManualInClass.class)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", "2");
    }
}
