/*
 * Edits a group member's nickname through the single-text host. Relation, group, contact, text and
 * type extras are passed to the nickname fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.EditNickNameFragment;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;

/**
 * 编辑群组成员昵称
 */
public class EditGroupNickName extends EditSingleText {

    public static Intent newNickNameIntent(Context context, String id, String number, String userId, String text, String type, String groupType) {
        Intent intent = new Intent(context, EditGroupNickName.class);
        intent.putExtra("relation_id", id);
        intent.putExtra("group_number", number);
        intent.putExtra("contact_id", userId);
        intent.putExtra("text", text);
        intent.putExtra("type", type);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /**
     * Left non-final so EditGroupJob can substitute its own fragment while keeping this class's
     * extras layout.
     */
    @Override
    protected SingleTextEditFragment createFragment(Intent intent) {
        return EditNickNameFragment.newInstance(intent.getExtras());
    }
}
