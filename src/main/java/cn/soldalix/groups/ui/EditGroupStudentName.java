/*
 * Hosts the relation editing fragment in the single-text host. It has no intent factory of its
 * own, so the launching intent's extras are passed on as they are.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;

import cn.soldalix.groups.ui.fragment.EditRelationFragment;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;

public class EditGroupStudentName extends EditSingleText {

    @Override
    protected final SingleTextEditFragment createFragment(Intent intent) {
        return EditRelationFragment.newInstance(intent.getExtras());
    }
}
