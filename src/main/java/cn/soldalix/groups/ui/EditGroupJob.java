/*
 * Edits a member's job title in a group, reusing the nickname activity's hosting but swapping in
 * the remark fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.EditRemarkFragment;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;

/**
 * 编辑群组成员职位
 */
public class EditGroupJob extends EditGroupNickName {

    public static Intent newIntent(Context context, String id, String number, String userId, String text, String type, String groupType) {
        Intent intent = new Intent(context, EditGroupJob.class);
        intent.putExtra("relation_id", id);
        intent.putExtra("group_number", number);
        intent.putExtra("contact_id", userId);
        intent.putExtra("text", text);
        intent.putExtra("type", type);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /**
     * Replaces EditGroupNickName's fragment choice, and final stops any further subclass from
     * changing it. newIntent writes the same keys as newNickNameIntent.
     */
    @Override
    protected final SingleTextEditFragment createFragment(Intent intent) {
        return EditRemarkFragment.newInstance(intent.getExtras());
    }
}
