package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.hn.yhqjyj.R;

/**
 * 签到类型: picks the kind of a location sign-in; returns "category_id" and "category_name".
 */
public final class SignTypeFragment extends BaseSelectFragment {

    public static SignTypeFragment newInstance(Bundle args) {
        SignTypeFragment f = new SignTypeFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getTitleRes() {
        return R.string.screens_msg_sign_type_title;
    }

    @Override
    protected String getCategoryType() {
        return "20";
    }
}
