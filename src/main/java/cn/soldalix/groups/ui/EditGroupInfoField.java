/*
 * Edits one group information field, chosen by an integer type, through the single-text host with
 * its own fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.EditGroupInfoFieldFragment;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;

public class EditGroupInfoField extends EditSingleText {

    public static Intent newIntent(Context context, int type, String id, String groupNumber) {
        return new Intent(context, EditGroupInfoField.class).putExtra("type", type)
                .putExtra("group_id", id).putExtra("group_number", groupNumber);
    }

    /**
     * This override bypasses the base class's switch, so the type extra matters only to the
     * fragment.
     */
    @Override
    protected final SingleTextEditFragment createFragment(Intent intent) {
        return EditGroupInfoFieldFragment.newInstance(intent.getExtras());
    }
}
