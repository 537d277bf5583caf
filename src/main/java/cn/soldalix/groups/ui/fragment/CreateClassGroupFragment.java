/*
 * Takes a class name and a public value from the base submit form and hands them to the
 * ApplyJoinClass screen. When that screen returns OK, this fragment finishes with the returned
 * result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.extend.school.ui.ApplyJoinClass;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 创建班组
 */
public final class CreateClassGroupFragment extends BaseSubmitFragment {

    public static CreateClassGroupFragment newInstance(Bundle args) {
        CreateClassGroupFragment f = new CreateClassGroupFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void submit(String name, String publicValue) {
        // Request code 4 ties this launch to the matching branch in onActivityResult.
        startActivityForResult(ApplyJoinClass.newIntent(getActivity(), name, publicValue), 4);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.create_group_class_title);
    }

    @Override
    protected CharSequence getHint() {
        return getString(R.string.create_group_hint_class_name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results and unknown request codes are left to the base class; only
        // an OK result for request 4 finishes this fragment with the returned data.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4:
                finishWithResult(data);
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
