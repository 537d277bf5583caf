package cn.soldalix.groups.ui.fragment;

import android.view.View;

import cn.soldalix.groups.extend.school.ui.ApplyJoinClass;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Creates a class with the name typed in the class row of AddGroupEntryFragment. The class is
 * made on ApplyJoinClass, whose OK result (request code 2) closes the entry screen.
 */
final class CreateClassClickListener implements View.OnClickListener {
    final AddGroupEntryFragment fragment;

    CreateClassClickListener(AddGroupEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.classNameEdit == null) {
            return;
        }
        String name = fragment.classNameEdit.getText().toString().trim();
        if (name.length() == 0) {
            fragment.showToastResource(R.string.add_group_entry_err_empty_create_group_name);
        } else {
            fragment.startActivityForResult(ApplyJoinClass.newIntent(fragment.getActivity(), name, null), 2);
        }
    }
}
