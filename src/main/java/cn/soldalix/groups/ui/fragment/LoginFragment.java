/*
 * Login screen: it validates the account and password, sends UserManager.requestLogin and reacts
 * to the reply, and shifts its content up as the window shrinks. attemptLogin sets loggingIn, so
 * repeat taps are ignored until a failed reply clears it. A successful reply clears the session,
 * starts the main page and finishes the activity; an account in state "u" with a token is sent to
 * ChangePwd. onSizeChanged measures the button and account-field offsets once, then posts
 * AdjustPaddingRunnable, ResetPaddingRunnable or ShowFooterRunnable, which read this fragment's
 * package-visible fields.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.LoginData;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.ui.ChangePwd;
import cn.soldalix.groups.ui.ForgetPwd;
import cn.soldalix.groups.ui.OVStart;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.ui.view.KnownSizeChangeRelativeLayout;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 登录界面
 */
public final class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener,
		KnownSizeChangeRelativeLayout.SizeChangeListener {

    protected EditText accountEdit;
    /**
     * Distance from the content view's top to the account field's top, measured once in
     * onSizeChanged; zero means not yet measured.
     */
    int contentOffset;
    protected EditText passwordEdit;
	ConfirmDialog loadingDialog2;
	/**
	 * Top padding of the content view when nothing is shifted; the padding runnables subtract
	 * offsets from it.
	 */
	int basePadding;
	private View accountLayout;
	/**
	 * Set when a login request is sent and cleared only by a failed reply, so attemptLogin drops
	 * calls while a request is pending.
	 */
	private boolean loggingIn;
	/**
	 * Distance from the content view's top to the login button's bottom, measured once; zero means
	 * not yet measured.
	 */
	int buttonOffset;
	View contentView;
	 View footerBar;
	 private Button loginButton;
	 /**
	  * Window height accepted as the resting size; zero until the first size change is reported.
	  */
	 private int lastWindowHeight;

    /**
     * 创建登陆界面
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Being synchronized, together with the loggingIn flag, keeps a second tap or IME action from
     * sending a duplicate request.
     */
    private synchronized void attemptLogin(boolean showHint) {
        if (loggingIn) {
            return;
        }
        // Without a network, checkNetwork shows its toast, the keyboard is hidden and nothing is
        // sent.
        if (!checkNetwork()) {
            KeyboardUtils.hideKeyboard(getActivity(), getView());
            return;
        }

        if (accountEdit == null || passwordEdit == null) {
            return;
        }
        String accountName = accountEdit.getText().toString().trim();
        if (accountName.length() <= 0) {
            // showHint is false for the keyboard Done action, which calls this only when both
            // fields are non-empty.
            if (showHint) {
                showToastResource(R.string.login_hint_err_empty_account_name);
            }
            return;
        }
        // The password is trimmed as well, so leading or trailing spaces are not passed to
        // requestLogin.
        String password = passwordEdit.getText().toString().trim();
        if (password.length() <= 0) {
            if (showHint) {
                showToastResource(R.string.login_hint_err_empty_password);
            }
            return;
        }

        KeyboardUtils.hideKeyboard(getActivity(), getView());
        loggingIn = true;
        ensureResultHandler();
        UserManager manager = new UserManager(getActivity().getApplicationContext());
        manager.requestLogin(accountName, password, new ResponseCallback(this));
        // The progress dialog is shown after the request is queued; dismissProgress in the
        // failed-reply path hides it.
        showProgress(getString(R.string.login_logining),false);
    }

    private boolean checkNetwork() {
        if (!CacheHelper.isNetworkAvailable(getActivity())) {
            showLongToastResource(R.string.network_broken_should_check);
            return false;
        }
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login, root, false);
    }

	/**
	 * 窗口大小变化时回调
	 */
	@Override
	public void onSizeChanged(int w, int oldWidth) {
		// && binds before ||, so the first report (lastWindowHeight still 0) and any shrink of
		// under 100 pixels only record the new height as the resting size and return.
		if (w < oldWidth && (oldWidth - w) < 100 || lastWindowHeight <= 0) {
			lastWindowHeight = w;
			return;
		}

		// Measured on the first real change, once layout has placed the button; a buttonTop of 0
		// means it is not laid out yet, so measuring is retried on the next call.
		if (buttonOffset == 0 && loginButton != null) {
			int[] loc = new int[2];
			loginButton.getLocationInWindow(loc);
			int buttonTop = loc[1];
			if (buttonTop > 0) {
				contentView.getLocationInWindow(loc);
				buttonOffset = buttonTop - loc[1]
						+ loginButton.getHeight();
			}
		}
		if (contentOffset == 0 && accountLayout != null) {
			int[] loc = new int[2];
			accountLayout.getLocationInWindow(loc);
			int accountTop = loc[1];
			contentView.getLocationInWindow(loc);
			contentOffset = accountTop - loc[1];
		}

		// 窗口大小发生了变化
        if (w != lastWindowHeight) {
        	if (footerBar != null) {
        		footerBar.setVisibility(View.GONE);
        	}
        	// Shifts only when both offsets are known and the new height cuts off the button. With
        	// buttonOffset 400 and contentOffset 150, a height of 300 is above 250, so the top
        	// padding becomes basePadding - 100. A height of 200 is at most 250, so the padding
        	// becomes basePadding - 150, the same value the first formula gives at exactly 250.
        	if (buttonOffset > 0 && contentOffset > 0
        			&& w < buttonOffset) {
				if (w <= buttonOffset - contentOffset) {
					contentView.post(new ResetPaddingRunnable(this));
				} else {
					contentView.post(new AdjustPaddingRunnable(this,w));
				}
        	}
			// lastWindowHeight is left unchanged here, so when the height returns to it the footer
			// branch below restores the layout.
			return;
		}

		// Reached only when the height equals the resting size again.
		if (footerBar != null) {
			footerBar.post(new ShowFooterRunnable(this));
		}
	}

	@Override
	protected void onMessageReceived(TransportResponse message) {
	        super.onMessageReceived(message);
	        if (!isAdded()) {
	            return;
	        }
        
		ResponseHeader requestInfo = message.getRequest();
		switch (requestInfo.getRequestId()) {
			case 2: {
				// Status 1 means logged in: the session is cleared, the app's main intent is
				// started and this fragment's activity is finished.
				if (message.getStatus() == 1) {
					MGApp.getInstance().clearSession();
					startActivity(MGApp.getInstance().createIntent(getActivity(), true));
					getActivity().finish();
					return;
				} else {
					loggingIn = false;
				}
				dismissProgress();
				LoginData loginData = (LoginData) message.getData();
				// An account in state "u" with a non-empty token goes to the password change
				// screen, reusing the account name and password held in the original request's
				// params; request code 1 clears the password field on return.
				if (loginData != null && loginData.getStatus() == 1 && "u".equalsIgnoreCase(loginData.getAccountStatus())) {
					String token = loginData.getTokenId();
					if (!StringUtils.isEmpty(token)) {
						UserManager.LoginRequestParams data = (UserManager.LoginRequestParams) requestInfo.getData();
						Intent intent = ChangePwd.newIntentWithCredentials(getActivity(), data.getAccountName(), data.getPassword(), token);
						startActivityForResult(intent, 1);
						return;
					}
				}

				// Any other failure shows the response error, with the default login error string
				// as fallback.
				UiHelper.showResponseError(this, getActivity(), message, R.string.login_err_login_error);
			}
            break;
        }
	}

	@Override
	protected boolean usesStatusBarPadding() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            // Only on a fresh start is the last logged-in account name read from the "default_v2"
            // preferences and focus moved to the password. After recreation, onViewStateRestored
            // refills the fields instead.
            SharedPreferences sp = getActivity().getSharedPreferences("default_v2", Context.MODE_MULTI_PROCESS);
            String accountName = sp.getString("last_login_account_name", null);
            if (!StringUtils.isEmpty(accountName)) {
                accountEdit.setText(accountName);
                passwordEdit.requestFocus();
            }
            // Moves the cursors to the end of any prefilled text.
            accountEdit.setSelection(accountEdit.length());
            passwordEdit.setSelection(passwordEdit.length());
        }
        checkNetwork();
        // The kick-out message dialog is posted to this thread's looper rather than shown now, so
        // it runs after this lifecycle call returns.
        UserManager.clearCachedLoginInfo();
        (new Handler()).post(new ShowSavedMessageRunnable(this));
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1: {
                // Returning OK from ChangePwd clears the old password, so the new one has to be
                // typed.
                passwordEdit.setText("");
            }
                break;
            case 2:{
            	if(data != null){
            		// Code 2 is the register web page; its "text" extra becomes the account name,
            		// with null turned into an empty string.
            		String account = data.getStringExtra("text");
            		account = StringUtils.nullToEmpty(account);
            		accountEdit.setText(account);
            		passwordEdit.setText("");
            	}
	}
                break;
            default:
                break;
        }
    }

	@Override
	public void onClick(View v) {
        	final int id = v.getId();
        	if (id == R.id.login) {
            		attemptLogin(true);
        	} else if (id == R.id.register) {
                	// Registration opens a web page for a result; see code 2 in onActivityResult.
                	Intent intent = ViewWebPage.newIntent(getActivity(), getString(R.string.login_act_register), UrlBuilder.registerUrl);
                	startActivityForResult(intent, 2);
        	} else if (id == R.id.forget_pwd) {
            		Intent intent = ForgetPwd.createIntent(getActivity());
            		startActivity(intent);
        	} else if (id == R.id.account_name_layout) {
		        // Tapping anywhere on a field's row focuses its EditText and opens the keyboard.
		        if (!accountEdit.isFocused()) {
		        	accountEdit.requestFocus();
		        }
		        KeyboardUtils.showKeyboard(getActivity(), accountEdit);
        	} else if (id == R.id.password_layout) {
		        if (!passwordEdit.isFocused()) {
		        	passwordEdit.requestFocus();
		        }
		        KeyboardUtils.showKeyboard(getActivity(), passwordEdit);
        	} else if (id == R.id.tour) {
            		Intent intent = OVStart.getStartIntent(getActivity());
            		startNextPage(intent);
        }
    }

    @Override
	public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == passwordEdit) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (accountEdit.length() > 0 && passwordEdit.length() > 0) {
                    attemptLogin(false);
                }
            }
        }
        // Returning false lets the IME's default Done handling still run.
        return false;
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both fields, the password included, go into the saved state and are put back in
        // onViewStateRestored.
        outState.putString("state_account_name", accountEdit.getText().toString());
        outState.putString("state_password", passwordEdit.getText().toString());
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the window background hides the keyboard; returning false leaves the touch
		// unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			KeyboardUtils.hideKeyboard(getActivity(), getView());
		}
        return false;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        ((KnownSizeChangeRelativeLayout) view.findViewById(R.id.window)).setOnTouchListener(this);
        ((KnownSizeChangeRelativeLayout) view.findViewById(R.id.window)).setSizeChangeListener(this);
        
        accountLayout = view.findViewById(R.id.account_name_layout);
        accountLayout.setOnClickListener(this);
        ((ClearableEditView) accountLayout).init();
        accountEdit = (EditText) accountLayout.findViewById(R.id.text);
        
        View passwordLayout = view.findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        ((ClearableEditView) passwordLayout).init();
        passwordEdit = (EditText) passwordLayout.findViewById(R.id.text);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        
        View registerView = view.findViewById(R.id.register);
        if (registerView != null) {
        		registerView.setOnClickListener(this);
        }
        
        View forgetView = view.findViewById(R.id.forget_pwd);
        if (forgetView != null) {
        		forgetView.setOnClickListener(this);
        }

        View tourView = view.findViewById(R.id.tour);
        if (tourView != null) {
        		tourView.setOnClickListener(this);
        }
        
        passwordEdit.setOnEditorActionListener(this);
        // The Done action on the password field reaches attemptLogin through onEditorAction.
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        footerBar = view.findViewById(R.id.footer_bar);
        
		// 非默认版本时隐藏注册入口
        if (AppConfig.flavor != Versions.DEFAULT) {
            if (registerView != null) {
                registerView.setVisibility(View.GONE);
            }
            View divider = view.findViewById(R.id.footer_divider);
            if (divider != null) {
            	divider.setVisibility(View.GONE);
            }
        }
    }

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
        		String nullToEmpty = savedInstanceState.getString("state_account_name");
            // Null values from the bundle become empty strings.
            accountEdit.setText(StringUtils.nullToEmpty(nullToEmpty));
            nullToEmpty = savedInstanceState.getString("state_password");
            passwordEdit.setText(StringUtils.nullToEmpty(nullToEmpty));
        }
    }
}
