package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The form that names a new group, class or client: one name field under a title, sent by the
 * title's OK button. The subclass says what it creates and sends it. A group under another one
 * gets "parent_id" and "parent_group_name".
 */
public abstract class BaseSubmitFragment extends BaseFragment implements View.OnClickListener {

    private EditText nameEdit;

    /**
     * Sends the entered name. The form has no logo of its own, so logo is null and the new group
     * starts with the default cover.
     */
    protected abstract void submit(String name, String logo);

    protected CharSequence getTitleText() {
        return null;
    }

    protected CharSequence getTitle() {
        return getTitleText();
    }

    protected CharSequence getHintText() {
        return null;
    }

    protected CharSequence getHint() {
        return getHintText();
    }

    /**
     * The group the new one belongs to, or 0 for none.
     */
    protected final long getParentId() {
        Bundle args = getArguments();
        return args == null ? 0 : args.getLong("parent_id", 0);
    }

    protected final String getParentName() {
        Bundle args = getArguments();
        return args == null ? null : args.getString("parent_group_name");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_home_base_submit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CharSequence title = getTitle();
        if (title != null) {
            UiHelper.setTitle(this, title);
        }
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        nameEdit = ((CountEditTextView) view.findViewById(R.id.edit)).getEditText();
        nameEdit.setHint(getHint());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            String name = nameEdit.getText().toString().trim();
            if (name.length() <= 0) {
                showToastResource(R.string.add_group_entry_err_empty_create_group_name);
                return;
            }
            KeyboardUtils.hideKeyboard(getActivity(), getView());
            submit(name, null);
        }
    }
}
