/*
 * Asks for a new password, checks it, sends it for the account, and handles the answer. The token
 * decides the mode: with a token, the current password comes from the arguments; without one, it
 * is typed by the user and must match the stored login. submit runs the checks in a fixed order
 * and stops at the first one that fails, then sends the request and sets the submitting flag.
 * onMessageReceived clears that flag when the answer arrives, and on success it updates the stored
 * login (settings mode only) and finishes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.database.PasswordCipher;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Changes the account's password. From the settings the current password is asked and checked
 * against the stored login; after a login that must change it ("account_name", "old_pwd" and
 * "token" given) only the new one is asked, and the screen returns RESULT_OK.
 */
public final class ChangePwdFragment extends BaseFragment implements View.OnClickListener {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    private String accountName;
    private String oldPwd;
    private String token;
    /**
     * Kept for the answer handler, which stores this value rather than rereading the fields.
     */
    private String newPwd;
    /**
     * Set when a request goes out and cleared only by the code 3 answer, so taps in between do
     * nothing.
     */
    private boolean submitting;

    public static ChangePwdFragment newInstance(Bundle args) {
        ChangePwdFragment f = new ChangePwdFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Only the token decides the mode; account_name or old_pwd given alone do not hide the
     * current-password field.
     */
    private boolean isForced() {
        return !StringUtils.isEmpty(token);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            accountName = args.getString("account_name");
            oldPwd = args.getString("old_pwd");
            token = args.getString("token");
        }
        // A missing or empty account_name falls back to the logged-in user's account, which is the
        // settings case.
        if (StringUtils.isEmpty(accountName)) {
            accountName = UserInfo.getInstance().getAccount();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_home_change_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_home_change_pwd_title);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);

        oldPwdEdit = (EditText) view.findViewById(R.id.screens_home_old_password);
        newPwdEdit = (EditText) view.findViewById(R.id.screens_home_password);
        confirmPwdEdit = (EditText) view.findViewById(R.id.screens_home_confirm_password);
        // All three fields mask their input.
        int passwordType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        oldPwdEdit.setInputType(passwordType);
        newPwdEdit.setInputType(passwordType);
        confirmPwdEdit.setInputType(passwordType);
        if (isForced()) {
            // The password just used to log in is the current one.
            oldPwdEdit.setVisibility(View.GONE);
        }
    }

    /**
     * The password of the stored login, or null when none is stored.
     */
    private String storedPassword() {
        // Loads the stored login row and decrypts its password with the same cipher used to store
        // the new one.
        DbSqlUtils.LoginChecker login = DbSqlUtils.LoginChecker.load(getActivity());
        return login == null ? null : PasswordCipher.decrypt(login.getPassword());
    }

    private synchronized void submit() {
        if (submitting) {
            return;
        }
        // Every value is trimmed, so leading and trailing spaces are not part of any password.
        String current = isForced() ? oldPwd : oldPwdEdit.getText().toString().trim();
        String password = newPwdEdit.getText().toString().trim();
        String confirm = confirmPwdEdit.getText().toString().trim();
        // In forced mode a missing old_pwd also ends here, even though its field is hidden. A new
        // password of only spaces trims to "" and is refused.
        if (StringUtils.isEmpty(current) || password.length() <= 0) {
            showToastResource(R.string.login_hint_err_empty_password);
            return;
        }
        // Compared after trimming, so "abc " and "abc" match.
        if (!password.equals(confirm)) {
            showToastResource(R.string.screens_home_err_password_mismatch);
            return;
        }
        if (!isForced() && !StringUtils.isEqual(current, storedPassword())) {
            showToastResource(R.string.screens_home_err_old_password);
            return;
        }
        // Checked last. For example, old_pwd "123456" with a new "123456" is refused.
        if (password.equals(current)) {
            showToastResource(R.string.screens_home_err_same_password);
            return;
        }
        if (isForced()) {
            // The login that asked for the change is not stored, so its token is lent to the
            // request.
            UserInfo.getInstance().setToken(token);
        }
        // Set before the request is sent, so a second tap cannot send it again.
        submitting = true;
        newPwd = password;
        KeyboardUtils.hideKeyboard(getActivity(), getView());
        ensureResultHandler();
        // Only the account and the new password go with the request; the current one is checked
        // only on the device.
        new UserManager(getActivity().getApplicationContext()).requestAccountBinding(accountName, password,
                new ResponseCallback(this));
        showProgress(getString(R.string.submitting_data), false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submit();
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        // Keyed on the header code. Only code 3 is handled, and any other code leaves the progress
        // and flag as they are.
        switch (response.getHeader().getCode()) {
            case 3: {
                dismissProgress();
                submitting = false;
                AvatarUploadResponse r = (AvatarUploadResponse) response.getData();
                // Success needs a body with result code 1. Otherwise the error is shown and the
                // screen stays open for another try.
                if (r != null && r.getResultCode() == 1) {
                    if (!isForced()) {
                        // The stored login keeps the new password, so the next change checks
                        // against it.
                        ContentValues values = new ContentValues();
                        values.put("password", PasswordCipher.encrypt(newPwd));
                        // Updates only the login row of the current user id.
                        getActivity().getContentResolver().update(DbTables.LoginTable.CONTENT_URI, values,
                                "userId=?", new String[]{UserInfo.getInstance().getUserId()});
                    }
                    showLongToastResource(R.string.screens_home_change_pwd_successful);
                    // Both modes close the screen after the toast.
                    finishWithResult(new Intent());
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                break;
        }
    }
}
