/*
 * Lets the user look up a group by its number and open it, or go on to create a school class or a
 * group. A search click hides the keyboard, sends GroupManager.queryGroup with a ResponseCallback
 * on this fragment and shows a cancelable progress dialog. The reply with request id 258 arrives
 * in onMessageReceived, which dismisses the dialog and opens the group info page for members or
 * the class info page for everyone else. Results from the create screens come back with request
 * code 1 and are passed on through finishWithResult.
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
import android.widget.EditText;
import android.widget.ImageButton;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.ui.AddClass;
import cn.soldalix.groups.extend.school.ui.ClassInfo;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.ui.AddGroup;
import cn.soldalix.groups.ui.GroupInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 通过组号加入群组
 */
public final class JoinGroupFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Bound in onViewCreated; onClick checks it for null before reading the number.
	 */
	private EditText classNumberEdit;
	/**
	 * Progress dialog for the running search: set in onClick, dismissed when the reply arrives and
	 * released in onDestroyView.
	 */
	private ProgressDialog progressDialog5;

	/**
	 * 构建加入组的Fragment
	 */
	public static JoinGroupFragment newInstance(Bundle bundle) {
		JoinGroupFragment f = new JoinGroupFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.join_group, root, false);
	}

	@Override
	protected void onMessageReceived(TransportResponse data) {
		super.onMessageReceived(data);
		// A reply can arrive after the fragment is detached; in that case no UI is touched.
		if (!isAdded()) {
			return;
		}

		ResponseHeader requestInfo = data.getRequest();
		int requestId = requestInfo.getRequestId();
		switch (requestId) {
			case 258:
        {
		        if (progressDialog5 != null && progressDialog5.isShowing()) {
            progressDialog5.dismiss();
		        }
		        GroupResp response = (GroupResp) data.getData();
		        // A missing body or a status other than 1 shows the generic error from UiHelper
		        // with no fallback string.
		        if (response == null || response.getStatus() != 1) {
		        	UiHelper.showResponseError(this, getActivity(), data, 0);
		        	break;
		        }

		        List<GroupInfo2> groups = response.getGroups();
		        if (groups == null || groups.isEmpty()) {
		        	UiHelper.showResponseError(this, getActivity(), data, 0);
		        	break;
		        }

		        // Only the first returned group is used.
		        GroupInfo2 group = groups.get(0);
		        boolean isMember = false;
		        List<UserInfo2> relations = response.getRelations();
		        String currentId = UserInfo.getInstance().getUserId();
			String relationJson = null;
		        if (relations != null && !relations.isEmpty()) {
		        	// The current user counts as a member if any relation entry with their id has
		        	// a state other than "d". An entry in state "d" does not stop the loop, so a
		        	// later entry can still match.
		        	for (UserInfo2 r : relations) {
		        		if (r != null && StringUtils.isEqual(currentId, r.getUserId())) {
		        			String state =r.getState();
						if (!"d".equals(state)) {
							isMember = true;
		        				break;
						}
		        			
		        		}
		        	}
		        	// Relations are serialized whenever present, member or not, but only the
		        	// member path passes them on.
		        	relationJson = JsonHelper.getInstance().toJson(relations);
		        }
		       
		        // A null first group falls through to the error below.
		        if (group != null) {
		        	if (isMember) {
		        		String groupNumber = GroupManager.getGroupNumber(group);
		        		Intent intent = GroupInfo.createIntentFromSearch(getActivity(),groupNumber,group.toJson4(),relationJson);
		        		startNextPage(intent);
		        	} else {
		        		Intent intent = ClassInfo.createIntent(getActivity() ,group);
		        		startNextPage(intent);
		        	}
		        	break;
		        }
		        UiHelper.showResponseError(this, getActivity(), data, 0);
		        break;
      }
      default:
      {
		        break;
        }
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, and results without data, go to the superclass unchanged.
		if (resultCode != Activity.RESULT_OK || data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 1:
				// Code 1 is used for both AddClass and AddGroup; their result intent is handed on
				// as this screen's result.
				finishWithResult(data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.img_btn) {
			if(classNumberEdit != null){
				String groupNumber = classNumberEdit.getText().toString().trim();
				// The number is trimmed, so input made only of spaces counts as empty and shows a
				// toast.
				if (groupNumber.length() > 0) {
					KeyboardUtils.hideKeyboard(getActivity(), getView());
					ensureResultHandler();
					GroupManager manager = new GroupManager(getActivity().getApplicationContext());
					RequestHandle requestHandle = manager.queryGroup(groupNumber, new ResponseCallback(this));
					// The dialog is created after the request is sent, so its cancel listener can
					// hold that request's handle.
					progressDialog5 = UiHelper.createProgressDialog(getActivity());
					progressDialog5.setMessage(getString(R.string.add_group_entry_searching));
					progressDialog5.setOnCancelListener(new SearchCancelListener(this,requestHandle));
					progressDialog5.show();
				}else{
					showToastResource(R.string.please_input_class_number);
				}
			}
		} else if(id == R.id.school_view){
			Intent intent = AddClass.createIntent(getActivity());
			startActivityForResult(intent, 1);
		} else if(id == R.id.group_view){
			Intent intent = AddGroup.createIntent(getActivity());
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (progressDialog5 != null) {
			if(progressDialog5.isShowing()){
			progressDialog5.dismiss();
			}
			progressDialog5 = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setTitleText(this, getString(R.string.join_group_title));
		UiHelper.setBackButton(view, this);

		View searchView = view.findViewById(R.id.join);
		classNumberEdit = (EditText) searchView.findViewById(R.id.text);
		classNumberEdit.setHint(R.string.input_class_number_join);
		// Numeric input type, since groups are looked up by number.
		classNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		ImageButton searchButton = (ImageButton) searchView.findViewById(R.id.img_btn);
        	searchButton.setOnClickListener(this);
        	searchButton.setImageResource(R.drawable.ic_search_now);
        	UiHelper.setBackground(searchView, R.drawable.bg_input_line_divider_none);
		view.findViewById(R.id.school_view).setOnClickListener(this);
		view.findViewById(R.id.group_view).setOnClickListener(this);
	}
}
