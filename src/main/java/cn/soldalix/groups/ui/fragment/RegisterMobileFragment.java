/*
 * A mobile registration step on BaseRegistrationFragment. checkInput requires a mobile number and
 * a code before the parent's own checks. register then sends either a reset or a registration
 * request, depending on the host activity. Replies arrive in onMessageReceived: header code 1 or 4
 * with result code 1 triggers a login with the stored mobile and password, and code 2 with status
 * 1 opens the home screen and finishes the activity. The sending flag blocks repeat submissions
 * from the first request until a failure clears it; on success it stays set while the activity
 * finishes.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.ForgetPwd;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Mobile number, the code sent to it and a new password: in Register it creates the account, in
 * ForgetPwd it sets the account's new password. Either way the user is then logged in and the
 * main screen opens.
 */
public final class RegisterMobileFragment extends BaseRegistrationFragment {

    private EditText mobileEdit;
    private EditText codeEdit;

    /**
     * Stored by register so the follow-up login uses exactly the number and password that were
     * submitted.
     */
    private String mobile;
    private String password;
    /**
     * Set from the moment a submission starts, and cleared only on a failed reply.
     */
    private boolean sending;

    public static RegisterMobileFragment newInstance(String title) {
        RegisterMobileFragment f = new RegisterMobileFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    /**
     * True when hosted by ForgetPwd, where the password is reset rather than an account made.
     */
    private boolean isReset() {
        // Evaluated on every call, so the answer follows the current host activity.
        return getActivity() instanceof ForgetPwd;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screens_home_register_mobile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mobileEdit = (EditText) view.findViewById(R.id.mobile_num);
        mobileEdit.setHint(R.string.register_input_mobile_hint_mobile_num);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit = (EditText) view.findViewById(R.id.screens_home_code);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected boolean checkInput() {
        // The input is trimmed first, so a number made only of spaces counts as empty.
        if (mobileEdit.getText().toString().trim().length() <= 0) {
            showToastResource(R.string.register_input_mobile_hint_mobile_num);
            return false;
        }
        if (codeEdit.getText().toString().trim().length() <= 0) {
            showToastResource(R.string.screens_home_err_empty_code);
            return false;
        }
        // The parent's checks run only once both fields are filled.
        return super.checkInput();
    }

    @Override
    protected synchronized void register(String password) {
        if (sending) {
            return;
        }
        sending = true;
        this.mobile = mobileEdit.getText().toString().trim();
        this.password = password;
        String code = codeEdit.getText().toString().trim();
        KeyboardUtils.hideKeyboard(getActivity(), getView());
        ensureResultHandler();
        UserManager m = new UserManager(getActivity().getApplicationContext());
        if (isReset()) {
            m.requestRegisterWithCode(mobile, code, password, new ResponseCallback(this));
            showProgress(getString(R.string.submitting_data), false);
        } else {
            m.requestRegisterUser(mobile, code, password, new ResponseCallback(this));
            showProgress(getString(R.string.register_registering), false);
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        // The progress is dismissed for every response code, including the ones the switch
        // ignores; codes 1 and 4 reopen it for the login.
        dismissProgress();
        switch (response.getHeader().getCode()) {
            // 1 answers a registration, 4 a password reset; both go on to log in.
            case 1:
            case 4: {
                BaseResponse r = (BaseResponse) response.getData();
                // A missing body, or any result code other than 1, is a failure. Clearing sending
                // lets the user submit again.
                if (r == null || r.getResultCode() != 1) {
                    sending = false;
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                showLongToastResource(isReset() ? R.string.screens_home_reset_pwd_successful
                        : R.string.register_successful);
                // The login reuses the mobile and password stored by register.
                new UserManager(getActivity().getApplicationContext()).requestLogin(mobile, password,
                        new ResponseCallback(this));
                showProgress(getString(R.string.login_logining), false);
                break;
            }
            case 2: {
                // UserManager marks the response handled once the login is stored.
                if (response.getStatus() == 1) {
                    MGApp.onUserLoggedIn();
                    startActivity(MGApp.getHomeIntent(getActivity()));
                    getActivity().finish();
                } else {
                    // A failed login also clears sending, so a retry goes through register again
                    // and resends the whole registration or reset, not just the login.
                    sending = false;
                    UiHelper.showResponseError(this, getActivity(), response, R.string.login_err_login_error);
                }
                break;
            }
            default:
                break;
        }
    }
}
