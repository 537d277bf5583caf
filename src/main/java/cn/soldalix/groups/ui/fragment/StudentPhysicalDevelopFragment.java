/*
 * Shows a child's height, weight, shoe size and a weight index computed from height and weight,
 * each row opening its own editor screen. onCreate reads the contact and group from the arguments,
 * onViewCreated looks up the value views, and onActivityCreated calls bindView, which fills them
 * from the locally stored member row. If no row is stored, bindView asks SchoolApi for the student
 * info and shows a progress dialog. The response arrives in onMessageReceived, which binds again.
 * A successful return from the height, weight or shoe editor triggers the same reload.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.ui.StudentHeightInfo;
import cn.soldalix.groups.ui.StudentShoeInfo;
import cn.soldalix.groups.ui.StudentWeightIndex;
import cn.soldalix.groups.ui.StudentWeightInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.text.DecimalFormat;

/**
 * 孩子身体资料
 */
public final class StudentPhysicalDevelopFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The four value views are found in onViewCreated and written only by bindView, so they are
     * null until the view exists.
     */
    private TextView height;
    private TextView weight;
    private TextView weightIndex;
    private TextView shoe;

    private String groupNumber; // 群号
    private String contactId;
    private String contactName;
    /**
     * Locally stored member row for the contact. It is queried again in both loadPermission and
     * bindView, and null means nothing is stored yet, which bindView answers with a server load.
     */
    private GroupMember physicalRecord;
    /**
     * Computed by loadPermission. It is true when the current user has role "1" in the group, is
     * the contact, or is the row's related user.
     */
    private boolean hasPermission;

    public static StudentPhysicalDevelopFragment newInstance(Bundle args) {
        StudentPhysicalDevelopFragment f = new StudentPhysicalDevelopFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * 加载数据
     */
    private void loadPermission() {
        // Each check runs only when the one before it failed, so a user with role "1" never
        // reaches the identity or related-user comparison.
        physicalRecord = GroupMember.query(getActivity(), groupNumber, contactId, UserInfo.getInstance().getUserId());
        hasPermission = "1".equals(GroupMember.queryRole(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId()));
        if (!hasPermission) {
            hasPermission = StringUtils.isEqual(UserInfo.getInstance().getUserId(), contactId);
            if (!hasPermission && physicalRecord != null)
                hasPermission = StringUtils.isEqual(UserInfo.getInstance().getUserId(), physicalRecord.getRelatedUserId());
        }
    }

    /**
     * Wires the four row click handlers and fills the values. It does nothing when the fragment
     * has no view yet, so it is safe to call from both onActivityCreated and the response handler.
     */
    private void bindView() {
        View view = getView();
        if (view != null) {
            // 体重指数
            View weightIndexBtn = view.findViewById(R.id.weight_index_layout);
            weightIndexBtn.setOnClickListener(this);

            // 鞋码
            View shoeBtn = view.findViewById(R.id.shoe_layout);
            shoeBtn.setOnClickListener(this);
            // 身高
            View heightBtn = view.findViewById(R.id.height_layout);
            heightBtn.setOnClickListener(this);
            // 体重
            View weightBtn = view.findViewById(R.id.weight_layout);
            weightBtn.setOnClickListener(this);


            // Re-queried on every bind so that data written locally after a reload is picked up;
            // the null branch starts the one remote load path.
            physicalRecord = GroupMember.query(getActivity(), groupNumber, contactId, UserInfo.getInstance().getUserId());
            if (physicalRecord == null) {
                ensureResultHandler();
                showProgress(getString(R.string.loading_more), false);
                new SchoolApi(getActivity()).loadStudentInfo(UserInfo.getInstance().getUserId(), groupNumber, contactId, new ResponseCallback(this));
            } else {
                // The stored name replaces the subtitle that onViewCreated took from the
                // arguments.
                UiHelper.setSubtitle(this, StringUtils.nullToEmpty(physicalRecord.getName()));

                // A stored value of 0 is treated as not recorded and shown as blank. The blank
                // text is what later switches off the weight index.
                if (physicalRecord.getHeight() != 0)
                    height.setText(String.valueOf(physicalRecord.getHeight()));
                else
                    height.setText("");

                if (physicalRecord.getWeight() != 0)
                    weight.setText(String.valueOf(physicalRecord.getWeight()));
                else
                    weight.setText("");

                if (physicalRecord.getShoeSize() != 0)
                    shoe.setText(String.valueOf(physicalRecord.getShoeSize()));
                else
                    shoe.setText("");

                // The index reads the text just set rather than the record, so a height or weight
                // of 0 (shown blank) yields an empty index instead of a division.
                String h = height.getText().toString();
                String w = weight.getText().toString();
                if (StringUtils.isEmpty(h) || StringUtils.isEmpty(w)){
                    weightIndex.setText("");
                } else {
                    // Weight divided by the square of height in metres, with height taken as
                    // centimetres. For example, height 170 and weight 80 give 80 / 1.7² = 80 /
                    // 2.89 ≈ 27.68.
                    double inx = Float.parseFloat(w)/Math.pow(Double.parseDouble(h)/100, 2);
                    // "#.#" keeps at most one decimal and drops a trailing zero, so 27.68 shows as
                    // "27.7" and 20.0 shows as "20".
                    DecimalFormat df = new DecimalFormat("#.#");

                    // The warning colour is set first on every bind, and only the 18.5–25 band
                    // switches it to the normal colour. Without this reset, a colour left over
                    // from an earlier bind would stick.
                    weightIndex.setTextColor(getResources().getColor(R.color.text_warn));
                    String str;
                    // Six bands split at 18.5, 25, 30, 35 and 40, with the upper bound exclusive.
                    // For example, 27.68 falls in the 25–30 band and gets student_weight_3.
                    if (inx < 18.5) {
                        str = getString(R.string.student_weight_1);
                    } else if (inx >= 18.5 && inx < 25) {
                        str = getString(R.string.student_weight_2);
                        weightIndex.setTextColor(getResources().getColor(R.color.second_text_color));
                    } else if (inx >= 25 && inx < 30) {
                        str = getString(R.string.student_weight_3);
                    } else if (inx >= 30 && inx < 35) {
                        str = getString(R.string.student_weight_4);
                    } else if (inx >= 35 && inx < 40) {
                        str = getString(R.string.student_weight_5);
                    } else {
                        str = getString(R.string.student_weight_6);
                    }
                    // The formatted number and the band text are merged by a format string
                    // resource.
                    weightIndex.setText(getString(R.string.student_weight_fmt, df.format(inx), str));
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_physical_develop, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        // The response can arrive after the fragment is detached. getString, getActivity and view
        // access need an attached fragment, so the method returns early.
        if (!isAdded()) {
            return;
        }
        super.onMessageReceived(response);
        // Request id 2056 is the only id handled here; every other id ends after the base class
        // has seen it.
        switch (response.getRequestInfo().getRequestId()) {
            case 2056: {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                // On code 1, permission and the local row are read again and bindView refills the
                // views, which no longer takes the null branch if a row is now stored.
                if (resp != null && resp.getCode() == 1) {
                    loadPermission();
                    bindView();
                } else {
                    // A missing body goes to the shared error display. With a body, only code 14
                    // shows a toast, falling back to a fixed message when the server sent none;
                    // other codes show nothing.
                    if (resp == null) {
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    } else {
                        int errorCode = resp.getCode();
                        String errorMessage = resp.getMessage();

                        if (14 == errorCode) {
                            errorMessage = StringUtils.isEmpty(errorMessage) ? getString(R.string.person_info_un_existed) : errorMessage;
                            showToast(errorMessage);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The value views are assigned in onViewCreated, which runs before this callback, so
        // bindView can use them here.
        bindView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed editor results go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Codes 2, 3 and 4 are the height, weight and shoe request codes used in onClick. Any
            // successful edit reloads the student info from the server instead of reading the
            // result Intent.
            case 2:
            case 3:
            case 4:{
                ensureResultHandler();
                new SchoolApi(getActivity()).loadStudentInfo(UserInfo.getInstance().getUserId(), groupNumber, contactId, new ResponseCallback(this));
                break;
            }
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
        } else if (id == R.id.weight_layout) {
            startActivityForResult(StudentWeightInfo.newIntent(getActivity(), contactId, groupNumber), 3);
        } else if (id == R.id.height_layout) {
            startActivityForResult(StudentHeightInfo.newIntent(getActivity(), contactId, groupNumber), 2);
        } else if (id == R.id.shoe_layout) {
            // The shoe editor gets the currently shown text, which is blank when the stored size
            // is 0.
            startActivityForResult(StudentShoeInfo.newIntent(getActivity(), contactId, groupNumber, shoe.getText().toString()), 4);
        } else if (id == R.id.weight_index_layout) {
            // The weight index screen is opened without a request code, so returning from it never
            // triggers a reload.
            startActivity(StudentWeightIndex.newIntent(getActivity(), contactId, groupNumber));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        contactId = b.getString("contact_id");
        groupNumber = b.getString("group_number");
        contactName = b.getString("contact_name");
        // Without a contact id there is nothing to show. The fragment closes itself and skips
        // loadPermission, whose queries use that id.
        if (StringUtils.isEmpty(contactId)) {
            closeSelf();
            return;
        }
        loadPermission();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.student_physical_develop);
        // The argument name is shown first and may be replaced by the stored row's name in
        // bindView.
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(contactName));

        // 左侧按钮
        UiHelper.setBackButton(view, this);

        height = (TextView)view.findViewById(R.id.height);
        weight = (TextView)view.findViewById(R.id.weight);
        weightIndex = (TextView)view.findViewById(R.id.weight_index);
        shoe = (TextView)view.findViewById(R.id.shoe);
    }
}
