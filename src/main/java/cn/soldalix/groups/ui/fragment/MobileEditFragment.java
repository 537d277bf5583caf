/*
 * Edits a member's phone number. onCreate takes the contact id and the current number ("text")
 * from the arguments, and onViewCreated prefills the phone-type input with that number. The OK
 * button sends a changed, non-empty number through UserManager. A reply of code 7 with result code
 * 1 sends the local broadcast MODIFY_MOBILE and then finishes without result data.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 个人联系方式编辑fragment
 */
public final class MobileEditFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Null until onViewCreated runs, which is why onClick checks it before reading.
	 */
	private EditText mobileInput;
    private String contactId;
	/**
	 * Number shown when the screen opens. Submitting the same value is rejected.
	 */
	private String text;

	public static MobileEditFragment newInstance(Bundle data) {
		MobileEditFragment f = new MobileEditFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	protected View createContentView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_person_mobile, container, false);
	}

	@Override
	protected void onMessageReceived(TransportResponse message) {
		super.onMessageReceived(message);
		if (!isAdded()) {
			return;
		}
		switch (message.getType().getCode()) {
			case 7:
				AvatarUploadResponse resp = (AvatarUploadResponse) message.getData();
				// Success broadcasts the change before finishing. Failure dismisses the progress
				// and shows the error, leaving the input for a retry.
				if (resp != null && resp.getResultCode() == 1) {
					Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.MODIFY_MOBILE");
					GroupManager.sendLocalBroadcast(getActivity(), intent);
					finishWithResult((Intent)null);
				} else {
					dismissProgress();
					UiHelper.showResponseError(this, getActivity(), message, 0);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) {
			if (mobileInput != null) {
				// The text is trimmed, so input of only spaces counts as empty and shows the input
				// hint toast.
				String mobile = mobileInput.getText().toString().trim();
				if (mobile.length() > 0) {
					// An unchanged number shows a toast and sends no request.
					if (StringUtils.isSame(mobile,text)) {
						showToastResource(R.string.existed_mobile_sys);
						return;
					}
					ensureResultHandler();
					showProgress(getString(R.string.submitting_data), true);
					UserManager manager = new UserManager(getActivity().getApplicationContext());
					//保存用户联系方式
					manager.requestModifyMobile(mobile, contactId, new ResponseCallback(this));
				} else {
					showToastResource(R.string.register_input_mobile_hint_mobile_num);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getArguments();
        contactId = data.getString("contact_id");
		text = data.getString("text");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setTitle(this, R.string.user_info_modify_mobile_title);
		UiHelper.setBackButton(view, this);
		UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);

		View mobile = view.findViewById(R.id.mobile_num);
		mobileInput = (EditText) mobile.findViewById(R.id.text);
		mobileInput.setHint(R.string.register_input_mobile_hint_mobile_num);
		mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
		CacheHelper.setupInput(mobileInput);
		mobileInput.setText(StringUtils.nullToEmpty(text));
		// Places the cursor after the prefilled number.
		mobileInput.setSelection(mobileInput.getText().length());
		UiHelper.setBackground(mobile, R.drawable.bg_input_line_divider_none);
	}
}
