/*
 * Edits one number of a group member: height or weight, chosen by the "type" argument. onCreate
 * reads the contact id, group number and type from the arguments. onViewCreated sets the title,
 * hint and unit for that type, and onActivityCreated prefills the input from the stored
 * GroupMember. The OK button wraps the number in a one-entry UserListRequest sent through
 * UserManager. A reply of code 10 with result code 1 finishes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.UserListRequest;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 编辑学生身高体重
 */
public final class HeightWeightEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Number-only input that holds the value.
     */
    private EditText mValueInput;

    /**
     * Shows the unit for the current type.
     */
    private TextView mUnitView;

    /**
     * Parsed with Long.parseLong when submitting, so it has to hold digits.
     */
    private String mContactId;

    private String mGroupNumber;

    /**
     * "m_height" selects height. Any other value shows the weight texts and prefill, but only
     * "m_weight" sets the weight on submit.
     */
    private String type;

    /**
     * Member record looked up by group number, contact id and current user id. When it is null,
     * the input stays empty.
     */
    private GroupMember studentInfo;

    public static HeightWeightEditFragment newInstance(Bundle data) {
        HeightWeightEditFragment f = new HeightWeightEditFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_heigh_or_weight, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        // The base handler runs first, even when the fragment is already detached.
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        switch (response.getType().getCode()) {
            case 10:
                // Progress is dismissed for both outcomes of this reply.
                dismissProgress();
                AvatarUploadResponse resp = (AvatarUploadResponse)response.getData();
                if (resp != null && resp.getResultCode() == 1) {
                    finishWithResult(new Intent());
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onViewCreated, so mValueInput already exists here.
        studentInfo = GroupMember.query(getActivity(), mGroupNumber, mContactId, UserInfo.getInstance().getUserId());
        if (studentInfo != null) {
            if ("m_height".equals(type)) {
                // Zero is treated as unset, so a stored 0 leaves the hint visible.
                if (studentInfo.getHeight() != 0) {
                    mValueInput.setText(String.valueOf(studentInfo.getHeight()));
                }
            } else {
                if (studentInfo.getWeight() != 0) {
                    mValueInput.setText(String.valueOf(studentInfo.getWeight()));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Holds the entered text for either type. An empty string shows that type's toast and
            // sends nothing.
            String age = mValueInput.getText().toString();
            if (StringUtils.isEmpty(age)) {
                showToast("m_height".equals(type) ? getString(R.string.student_info_height_edit_toast)
                        : getString(R.string.student_info_weight_edit_toast));
                return;
            }
            UserListRequest.UserProfile p = new UserListRequest.UserProfile();
            p.setId(Long.parseLong(mContactId));
            if ("m_height".equals(type)) {
                // The digits become an int. For example, "135" is sent as height 135.
                p.setHeight(Integer.valueOf(age));
            } else if ("m_weight".equals(type)) {
                p.setWeight(Integer.valueOf(age));
            }
            // Status "1" is sent together with the single changed field.
            p.setStatus("1");
            UserListRequest user = new UserListRequest();
            List<UserListRequest.UserProfile> userProfileList = new ArrayList<UserListRequest.UserProfile>();
            userProfileList.add(p);
            user.setUsers(userProfileList);
            ensureResultHandler();
            showProgress(getString(R.string.submitting_data), false);
            UserManager m = new UserManager(getActivity());
            m.requestModifyUser(user, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        mContactId = data.getString("contact_id");
        mGroupNumber = data.getString("group_number");
        type = data.getString("type");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title, hint and unit all branch on the same "m_height" test.
        UiHelper.setTitle(this, "m_height".equals(type) ? getString(R.string.student_info_height_edit_title)
                : getString(R.string.student_info_weight_edit_title));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        // The subtitle shows today's date as formatted by DateUtils.
        UiHelper.setSubtitle(this, DateUtils.formatDate(new Date()));
        mValueInput = (EditText) view.findViewById(R.id.key);
        mValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mValueInput.setHint("m_height".equals(type) ? getString(R.string.student_info_height_edit_hint)
                : getString(R.string.student_info_weight_edit_hint));
        mUnitView = (TextView) view.findViewById(R.id.value);
        mUnitView.setText("m_height".equals(type) ? getString(R.string.student_info_height_unit)
                : getString(R.string.student_info_weight_unit));
    }
}
