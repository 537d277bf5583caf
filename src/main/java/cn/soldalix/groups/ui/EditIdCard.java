/*
 * Edits an ID card number through the single-text host with its own fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.IdCardEditFragment;
import cn.soldalix.groups.ui.fragment.SingleTextEditFragment;

/**
 * 编辑身份证
 */
public class EditIdCard extends EditSingleText {

    /**
     * This intent carries no extras, so getExtras() yields null and the fragment factory receives
     * null.
     */
    public static Intent newIntent2(Context context) {
        return new Intent(context, EditIdCard.class);
    }

    @Override
    protected final SingleTextEditFragment createFragment(Intent intent) {
        return IdCardEditFragment.newIdCardInstance(intent.getExtras());
    }
}
