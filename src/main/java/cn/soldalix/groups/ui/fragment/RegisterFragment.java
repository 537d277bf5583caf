/*
 * Completes registration with the mobile number and verification code from the arguments, then
 * logs the new account in. register sends the request and stores the password. The code 1 reply
 * shows success and calls login with the user name from the request's parameters and the stored
 * password. The code 2 reply marks the user logged in and opens the home screen; success and
 * failure both finish the activity. The registering and loggingIn flags keep repeat calls from
 * sending a second request while one is pending.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class RegisterFragment extends BaseRegistrationFragment {

	private String mobileNum;
	private String verifyCode;
	/**
	 * Kept from register so the automatic login can reuse it.
	 */
	private String registerPassword;

	/**
	 * registering clears when the code 1 reply arrives, so another attempt is possible after a
	 * failure; loggingIn is never cleared, since both login outcomes finish the activity.
	 */
	private boolean registering;
	private boolean loggingIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if(b != null) {
			mobileNum = b.getString("mobile_num");
			verifyCode = b.getString("verify_code");
		}
	}


	@Override
	protected synchronized void register(String password) {
		if (!registering) {
			registering = true;
			registerPassword = password;
			KeyboardUtils.hideKeyboard(getActivity(), getView());
			ensureResultHandler();
			UserManager m = new UserManager(getActivity().getApplicationContext());
			m.requestRegisterUser(mobileNum, verifyCode, password, new ResponseCallback(this));
			showProgress(getString(R.string.register_registering), false);
		}
	}

	private synchronized void login(String userName, String password) {
		if (!loggingIn) {
			loggingIn = true;
			UserManager um = new UserManager(getActivity().getApplicationContext());
			um.requestLogin(userName, password, new ResponseCallback(this));
			showProgress(getString(R.string.login_logining), false);
		}
	}

	@Override
	protected void onMessageReceived(final TransportResponse response) {
		super.onMessageReceived(response);
		if (!isAdded()) {
			return;
		}
		// Progress is dismissed for every reply before dispatch; login then shows its own
		// progress.
		dismissProgress();
		ResponseHeader header = response.getHeader();
		switch (header.getCode()) {
		case 1: {
			registering = false;
			final BaseResponse resp = (BaseResponse) response.getData();
			if (resp == null || resp.getResultCode() != 1) {
				UiHelper.showResponseError(this, getActivity(), response, 0);
				return;
			}
			showLongToastResource(R.string.register_successful);
			// 注册成功后自动登录
			UserManager.RegisterRequestParams p = (UserManager.RegisterRequestParams) header.getRequestParams();
			// The user name comes from the register request's parameters, as carried in the
			// response header.
			login(p.getUserName(), registerPassword);
			break;
		}
		case 2: {
			BaseResponse resp = (BaseResponse) response.getData();
			if (resp == null || resp.getResultCode() != 1) {
				// A failed automatic login shows the error and closes the activity.
				UiHelper.showResponseError(this, getActivity(), response, R.string.login_err_login_error);
				getActivity().finish();
				break;
			}
			MGApp.onUserLoggedIn();
			Context context = getActivity();
			startActivity(MGApp.getHomeIntent(context));
			getActivity().finish();
			break;
		}
		}
	}
}
