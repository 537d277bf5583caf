/*
 * Checks an identity card number before handing it back through the parent's returnResult. Input
 * passes if it is 15 or 18 digits, or 17 digits followed by X in either case. Anything else shows
 * an error toast and keeps the screen open.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.hn.yhqjyj.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 学生个人信息编辑fragment
 */
public final class IdCardEditFragment extends SingleTextEditFragment {

    public static IdCardEditFragment newIdCardInstance(Bundle data) {
        IdCardEditFragment f = new IdCardEditFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    protected void returnResult(String text) {
        // 身份证号码15位或者18 位
        String regex = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";
        Matcher m = Pattern.compile(regex).matcher(text);
        if (m.matches()) {
            super.returnResult(text);
        } else {
            showToast(getString(R.string.student_id_card_error));
        }
    }
}
