/*
 * Edits a category through the single-text editing host, swapping in a submit-text fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;
import cn.soldalix.groups.ui.fragment.SubmitTextFragment;

/**
 * 编辑分类
 */
public class EditCategory extends EditSingleText {

    public static Intent newIntent(Context context, String groupNumber, String id, String type) {
        Intent intent = new Intent(context, EditCategory.class);
        // Values that StringUtils.isEmpty rejects are left out entirely, so the fragment sees
        // those keys as absent rather than blank.
        if (!StringUtils.isEmpty(groupNumber)) {
            intent.putExtra("group_number", groupNumber);
        }
        if (!StringUtils.isEmpty(id)) {
            intent.putExtra("category_id", id);
        }
        // Here type is a String. Because createFragment is overridden, the base class's integer
        // switch on "type" never runs for this activity.
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected final SingleTextEditFragment createFragment(Intent intent) {
        return SubmitTextFragment.newInstance(intent.getExtras());
    }
}
