/*
 * Edits a custom field for a group through the single-text host, which adds the fragment returned
 * by createFragment under its fixed tag. The group number and id from newIntent reach the fragment
 * as its arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.EditCustomFieldFragment;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;

/**
 * 编辑自定义分类
 */
public class EditCustomFiled extends EditSingleText {

    public static Intent newIntent(Context context, String groupNumber, String id) {
        Intent intent = new Intent(context, EditCustomFiled.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("category_id", id);
        return intent;
    }

    @Override
    protected final SingleTextEditFragment createFragment(Intent intent) {
        return EditCustomFieldFragment.newInstance(intent.getExtras());
    }
}
