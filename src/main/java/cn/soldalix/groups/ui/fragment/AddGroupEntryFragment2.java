/*
 * Lets the user either create a group by name or look one up by number and join it, from two input
 * rows on one screen. The create button sends a create request and shows a progress indicator. The
 * search icon sends a search request and shows a cancellable dialog held in progressDialog6. Both
 * replies return through onMessageReceived via ResponseCallback and are told apart by request
 * type: 256 after create, 258 after search. A found group opens the GroupInfo screen with request
 * code 1, and an OK result from it ends this fragment with that result, as a successful create
 * does.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.ui.GroupInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 创建或加入群组
 */
public final class AddGroupEntryFragment2 extends BaseFragment implements View.OnClickListener {

	/**
	 * Both edit fields are bound in onViewCreated, and onClick returns early while they are still
	 * null.
	 */
	private EditText createNameEdit;
	private EditText joinIdEdit;

	/** 创建一个新的实例 {@link AddGroupEntryFragment2} */
	public static AddGroupEntryFragment2 newInstance() {
		AddGroupEntryFragment2 instance = new AddGroupEntryFragment2();
		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_group_entry, container, false);
		return view;
	}

	/** 搜索进度框 */
	private ProgressDialog progressDialog6;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onMessageReceived(TransportResponse response) {
		super.onMessageReceived(response);
		if (!isAdded()) {
			return;
		}

		switch (response.getRequestInfo().getRequestType()) {
		case 258: {
			// The search dialog may already be gone if it was cancelled, so it is dismissed only
			// while it is showing.
			if (progressDialog6 != null && progressDialog6.isShowing()) {
				progressDialog6.dismiss();
			}
			GroupResp r = (GroupResp) response.getData();
			if (r != null && r.getCode() == 1) {
				List<GroupInfo2> groups = r.getGroups();
				// Only the first returned group is used; admin users, when present, travel to the
				// details screen as a JSON array string, otherwise as null.
				if (groups != null && !groups.isEmpty()) {
					GroupInfo2 group = groups.get(0);
					List<UserInfo2> admins = r.getUsers();
					String adminsText = null;
					if (admins != null && !admins.isEmpty()) {
						adminsText = JsonHelper.getGson().toJson(admins);
					}
					if (group != null) {
						startActivityForResult(GroupInfo.createIntentFromSearch(getActivity(),
								GroupManager.getGroupNumber(group), group.toJson4(), adminsText), 1);
						return;
					}
				}
			}
			// Any search reply that does not open the details screen, whether a code other than 1,
			// an empty list or a null first group, falls through to the shared error display below
			// the switch.
			break;
		}

		case 256: {
			GroupResp r = (GroupResp) response.getData();
			if (r != null && r.getCode() == 1) {
				showToastResource(R.string.add_group_entry_add_successful);
				Intent intent = null;
				List<GroupInfo2> groups = r.getGroups();
				if (groups != null && !groups.isEmpty()) {
					GroupInfo2 group = groups.get(0);
					if (group != null) {
						intent = new Intent();
						// The result carries the number from GroupManager.getGroupNumber under
						// "group_id"; if the reply holds no group, finishWithResult receives a
						// null Intent.
						intent.putExtra("group_id", GroupManager.getGroupNumber(group));
					}
				}
				finishWithResult(intent);
				return;
			}
			// On a failed create the progress shown by the click is removed before the error is
			// reported.
			dismissProgress();
			break;
		}

		default:
			// Other request types are ignored and reach no error display.
			return;
		}
		UiHelper.showResponseError(this, getActivity(), response, 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results go to the superclass unchanged; OK results are handled only for request
		// code 1, the details screen opened after a search.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		case 1:
			// The details screen's Intent is passed on unchanged as this fragment's result.
			finishWithResult(data);
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.btn) {
			// 创建
			if (createNameEdit == null) {
				return;
			}
			String text = createNameEdit.getText().toString().trim();
			if (text.length() <= 0) {
				showToastResource(R.string.add_group_entry_err_empty_create_group_name);
				return;
			}
			KeyboardUtils.hideSoftInput(getActivity(), getView());
			ensureResultHandler();
			GroupInfo2 group = new GroupInfo2();
			group.setName(text);
			// Whitespace-only names were already rejected by the trim check; new groups are sent
			// with type "1" and the current user's id.
			group.setType("1");
			new GroupManager(getActivity().getApplicationContext()).createGroup(group,
					UserInfo.getInstance().getUserId(), new ResponseCallback(this));
			// This progress is removed by dismissProgress only on a failed create reply; a
			// successful reply finishes the fragment instead.
			showProgress(getString(R.string.add_group_entry_adding), false);
		} else if (id == R.id.img_btn) {
			// 搜索
			if (joinIdEdit == null) {
				return;
			}
			String text = joinIdEdit.getText().toString().trim();
			if (text.length() <= 0) {
				showToastResource(R.string.add_group_entry_err_empty_join_group_id);
				return;
			}
			KeyboardUtils.hideSoftInput(getActivity(), getView());
			ensureResultHandler();
			// The returned RequestHandle goes to the dialog's cancel listener, which ties
			// cancelling the dialog to this search request.
			RequestHandle requestHandle = new GroupManager(getActivity().getApplicationContext()).searchGroup(text,
					new ResponseCallback(this));

			// Each search stores a new dialog in progressDialog6, and onMessageReceived dismisses
			// whichever one is current.
			progressDialog6 = UiHelper.createProgressDialog(getActivity());
			progressDialog6.setMessage(getString(R.string.add_group_entry_searching));
			progressDialog6.setOnCancelListener(new DialogCancelListener(this, requestHandle));
			progressDialog6.show();
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UiHelper.setTitle(this, R.string.add_group_entry_title);

		UiHelper.setBackButton(view, this);

		// The create and join rows reuse the same child ids (text, btn, img_btn), so each widget
		// is looked up inside its own row; btn and img_btn are the ids onClick dispatches on.
		View createGroup = view.findViewById(R.id.create);
		createNameEdit = (EditText) createGroup.findViewById(R.id.text);
		createNameEdit.setHint(R.string.add_group_entry_hint_create_group_name);

		Button btn = (Button) createGroup.findViewById(R.id.btn);
		btn.setText(R.string.add_group_entry_act_create);
		btn.setOnClickListener(this);

		UiHelper.setBackground(createGroup, R.drawable.bg_input_line_divider);

		View joinGroupId = view.findViewById(R.id.join);

		joinIdEdit = (EditText) joinGroupId.findViewById(R.id.text);
		joinIdEdit.setHint(R.string.add_group_entry_hint_join_group_id);
		// The group id field accepts only numeric input, while the create name is free text.
		joinIdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		UiHelper.setBackground(joinGroupId, R.drawable.bg_input_line_divider_none);

		ImageButton ibtn = (ImageButton) joinGroupId.findViewById(R.id.img_btn);
		ibtn.setOnClickListener(this);
		ibtn.setImageResource(R.drawable.ic_search_now);

		view.findViewById(R.id.tip).setOnClickListener(this);
	}
}
