/*
 * Same edit flow as EditNickNameFragment, except the entered text is sent as the record's remark.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.extend.school.api.data.model.ClassParams.PersonRecord;

/**
 * 修改备注名称对话框
 */
public final class EditRemarkFragment extends EditNickNameFragment {

    public static EditRemarkFragment newInstance(Bundle bundle) {
        EditRemarkFragment f = new EditRemarkFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected final void fillRequest(PersonRecord req, String text) {
        req.setRemark(text);
    }
}
