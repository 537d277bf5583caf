/*
 * Reuses the AddCourse activity but supplies SelectTextbookFragment through the createFragment
 * override, built from the intent's extras. createIntent sets only type. putGroupNumber and
 * putExtras add group fields to an intent before it is started.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.fragment.SelectTextbookFragment;

public class SelectExampleCourse extends AddCourse {

    public static void putGroupNumber(Intent intent, String course) {
        intent.putExtra("group_number", course);
    }

    /**
     * Both this method and putGroupNumber write group_number, so whichever is called last sets the
     * value.
     */
    public static void putExtras(Intent intent,String groupId,String groupNumber,String groupName,String groupType,String messageType) {
        intent.putExtra("group_id",groupId);
        intent.putExtra("group_name",groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type",messageType);

    }

    public static Intent createIntent(Context ctx, String groupType) {
        Intent i = new Intent(ctx, SelectExampleCourse.class);
        i.putExtra("type", groupType);
        return i;
    }


    /**
     * This is final, so subclasses cannot replace the fragment again. The fragment receives every
     * extra on the intent passed in.
     */
    @Override
    protected final Fragment createFragment(Intent intent) {
        return SelectTextbookFragment.newInstance(intent.getExtras());
    }
}
