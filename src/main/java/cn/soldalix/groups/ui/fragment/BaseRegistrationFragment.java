package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The password step of creating or recovering an account: a password typed twice. When both
 * match, register receives it; the subclass sends it with what else it knows.
 */
public abstract class BaseRegistrationFragment extends BaseFragment implements View.OnClickListener {

    private EditText passwordEdit;
    private EditText confirmEdit;

    /**
     * Called with the password once it is entered twice alike.
     */
    protected abstract void register(String password);

    /**
     * The form; it must hold the two password fields and may add more.
     */
    protected int getLayoutId() {
        return R.layout.screens_home_registration;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("title");
        UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);

        passwordEdit = (EditText) view.findViewById(R.id.screens_home_password);
        confirmEdit = (EditText) view.findViewById(R.id.screens_home_confirm_password);
        int passwordType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        passwordEdit.setInputType(passwordType);
        confirmEdit.setInputType(passwordType);
    }

    /**
     * Checks the fields of the form; false after telling the user what is missing. Here the two
     * passwords: entered, and alike.
     */
    protected boolean checkInput() {
        String password = passwordEdit.getText().toString().trim();
        if (password.length() <= 0) {
            showToastResource(R.string.login_hint_err_empty_password);
            return false;
        }
        if (!password.equals(confirmEdit.getText().toString().trim())) {
            showToastResource(R.string.screens_home_err_password_mismatch);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            if (checkInput()) {
                register(passwordEdit.getText().toString().trim());
            }
        }
    }
}
