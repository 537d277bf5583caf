/*
 * Edits a user name for a group through the single-text host. The fragment is built by
 * CourseSubmitFragment.newInstance14 from the extras, which hold the group id.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.CourseSubmitFragment;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;

public class EditUserName extends EditSingleText {

    public static Intent newIntent(Context context, String groupId) {
        Intent intent = new Intent(context, EditUserName.class);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    @Override
    protected final SingleTextEditFragment createFragment(Intent intent) {
        return CourseSubmitFragment.newInstance14(intent.getExtras());
    }
}
