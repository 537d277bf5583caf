package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * A value with the code that confirms it, such as a new mobile number and the code sent to it.
 * The title comes from the "title" argument; the title's OK button hands both to submit.
 */
public abstract class BaseInputFragment extends BaseFragment implements View.OnClickListener {

    private EditText inputEdit;
    private EditText codeEdit;

    /**
     * Sends the entered value and code; called only when the value is not empty.
     */
    public abstract void submit(String input, String validateCode);

    /**
     * Shows the title and the OK button in the title bar.
     */
    protected void bindTitle(View view, String title) {
        UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    /**
     * Shows the progress of a submit; it goes away with the next reply.
     */
    protected final void showLoading() {
        showProgress(getString(R.string.submitting_data), false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_home_base_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        Bundle args = getArguments();
        bindTitle(view, args == null ? null : args.getString("title"));
        inputEdit = (EditText) view.findViewById(R.id.text);
        inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit = (EditText) view.findViewById(R.id.screens_home_code);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            String input = inputEdit.getText().toString().trim();
            if (input.length() <= 0) {
                showToastResource(R.string.register_input_mobile_hint_mobile_num);
                return;
            }
            KeyboardUtils.hideKeyboard(getActivity(), getView());
            ensureResultHandler();
            submit(input, codeEdit.getText().toString().trim());
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        dismissProgress();
    }
}
