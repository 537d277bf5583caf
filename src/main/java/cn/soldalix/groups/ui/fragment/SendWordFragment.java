/*
 * Shows and edits the class message stored on the current user's local Group record for a class.
 * onViewCreated binds the views and hides the editor's send button. onActivityCreated then uses
 * the user's role to choose between an editor and read-only text, fills it from the Group record,
 * and closes the screen when no record exists. Pressing the title's confirm button submits a
 * changed, non-empty text through GroupManager. The reply with request id 263 either closes the
 * screen or shows an error.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.dao.Group;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 班级寄语
 */
public final class SendWordFragment extends BaseFragment implements View.OnClickListener {
	
	/** 班级ID */
	private String groupId;
	
	/** 班级号 */
	private String groupNumber;

    /**
     * This row is hidden when the view is created and is not shown again in this fragment.
     */
    private View itemView;
    private TextView valueView;
	/** 寄语编辑框 */
	private CountEditTextView editView;
	
	/** 发送寄语按钮 */
	private ImageButton sendButton;
	
	/** 班级名字 */
	private String groupName;
	
	/** 显示寄语 */
    private TextView textView;

    /**
     * The empty-state views are shown only in read-only mode when the stored message is empty.
     */
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyIcon;
    private TextView emptyTip;

	/** 是否可编辑 */
	private boolean editable;
	/** 班级信息，其中包含寄语 */
	private Group sendWord;

	/**
	 * The bundle should carry "group_id", "group_number" and "group_name". The group id must parse
	 * as a long when the message is submitted.
	 */
	public static SendWordFragment newInstance(Bundle bundle) {
		SendWordFragment f = new SendWordFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.class_send_word, container, false);
	}

	
	@Override
	protected void onMessageReceived(TransportResponse response) {
		super.onMessageReceived(response);
		if(!isAdded()) {
			return;
		}
		switch (response.getRequestInfo().getRequestId()) {
		// The progress dialog is dismissed first so that it closes whether the request succeeded
		// or failed.
		case 263:
			dismissProgress();
			GroupResp response2 = (GroupResp) response.getData();
			if (response2 != null && response2.getCode() == 1) {
				closeSelf();
			} else {
				UiHelper.showResponseError(this, getActivity(), response, 0);
			}
			break;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String currentId =  UserInfo.getInstance().getUserId();

		// Only a role value of "1" for the current user makes the message editable; any other
		// value, including null, gives read-only mode.
		editable = "1".equals(GroupMember.queryRole(getActivity(), groupNumber, currentId, currentId));
		if (editable) {
			editView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			editView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}

		// The record is read from the local database, not from the network.
		sendWord = Group.query(getActivity(), GroupContract.TYPE_CLASS, groupNumber, currentId);
		if (sendWord == null) {
			// Without a record there is nothing to show or edit, so the screen closes before any
			// field is filled.
			closeSelf();
			return;
		}

		if (editable) {
			editView.getEditText().setText(StringUtils.nullToEmpty(sendWord.getSendWord()));
			// The cursor is placed after the existing text so the user continues typing at the
			// end.
			editView.getEditText().setSelection(editView.getEditText().getText().length());
		} else {
            if (!StringUtils.isEmpty(sendWord.getSendWord())) {
                textView.setText(StringUtils.nullToEmpty(sendWord.getSendWord()));
                textView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.empty_word_text));
                emptyTip.setText(getString(R.string.empty_word_tip));
                emptyIcon.setImageResource(R.drawable.ico_sendword);
            }
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) {
			// Guards against a press before a record was loaded, or after onActivityCreated closed
			// the screen for lack of one.
			if (null == sendWord) {
				return;
			}
			String value = editView.getEditText().getText().toString();
			if (StringUtils.isEmpty(value)) {
				showToastResource(R.string.please_input_class_send_word);
				return;
			} else if (StringUtils.isEqual(value, sendWord.getSendWord())) {
				closeSelf();
				return;
			}
			ensureResultHandler();
			showProgress(getString(R.string.submitting_data), false);
			GroupManager manager = new GroupManager(getActivity().getApplicationContext());
			// Long.parseLong throws NumberFormatException when groupId is null or not numeric.
			manager.addMemberWithRole(Long.parseLong(groupId), value, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		groupId = bundle.getString("group_id");
		groupNumber = bundle.getString("group_number");
		groupName = bundle.getString("group_name");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitleText(this, getString(R.string.class_send_word));

        itemView = view.findViewById(R.id.item);
        itemView.setVisibility(View.GONE);
        valueView = (TextView) view.findViewById(R.id.value);
		editView = (CountEditTextView) view.findViewById(R.id.edit);
		// Caps input at 100 units as CountEditTextView counts them.
		editView.setDoubleByteLimit(100);
		editView.setMultiLine();
		editView.setHintText(getString(R.string.class_send_word_hint));
		textView = (TextView) view.findViewById(R.id.text);
		UiHelper.setBackButton(view, this);
		sendButton= UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
		// Kept hidden until onActivityCreated confirms the user may edit.
		sendButton.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.empty_view);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        emptyTip = (TextView) view.findViewById(R.id.empty_tip);
        // Hidden by default; onActivityCreated shows it only for read-only users with no stored
        // message.
        emptyView.setVisibility(View.GONE);
	}
}
