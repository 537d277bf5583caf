/*
 * Edits a child's health record: the id card, birthday, sex and "stay" flag are edited here and
 * saved with a tick button, while height, weight and shoe size open separate editors that save on
 * their own. onCreate reads the contact from the arguments and computes the edit permission,
 * onViewCreated finds the views and the date picker, and bindView fills them from the locally
 * stored member row or starts a server load. Edits live only in fields until the tick button
 * compares them with the stored row and, if anything differs, submits one PersonRecord through
 * SchoolApi. The response with request id 2055 closes the screen on success. The response with id
 * 2056 rebinds, and re-applies unsaved edits when a row had already been shown.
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
import cn.soldalix.groups.extend.school.api.data.model.ClassParams.PersonRecord;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.ui.EditIdCard;
import cn.soldalix.groups.ui.EditShoeInfo;
import cn.soldalix.groups.ui.StudentHeightInfo;
import cn.soldalix.groups.ui.StudentWeightInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 孩子健康档案
 *
 */
public final class StudentRecordFragment extends BaseFragment
        implements View.OnClickListener, ActionSheet.ActionSheetListener, PickerBase.PickerListener {

    private TextView studentIdCard;
    private TextView birthday;
    private TextView sex;
    private TextView isStay;

    private TextView height;
    private TextView weight;
    private TextView weightIndex;
    private TextView shoe;

    /**
     * Inline birthday picker shown only while the birthday row is the last view clicked. Its
     * confirm and cancel callbacks hide it again.
     */
    protected DatePickerBase datePicker;

    /**
     * Both action sheets are created on first use in onClick and reused afterwards; this fragment
     * is their listener, so selections land in onOptionSelected.
     */
    private ActionSheet sexPopup;
    private ActionSheet stayPopup;

    private String groupNumber; // 群号
    private String contactId;
    private String contactName;

    /**
     * 0 means not chosen, 1 or 2 is a selection, matching the two items in each action sheet. The
     * save path refuses to submit while either code is 0.
     */
    private int sexCode;
    private int stayCode;
    /**
     * Birthday string exactly as stored in the row. Save compares the formatted birthDate against
     * it to decide whether the birthday changed.
     */
    private String birthdayText;

    private String idCard;
    /**
     * The edited birthday. It is set from the stored row only when the stored text parses, and
     * afterwards only by the picker's confirm.
     */
    private Date birthDate;

    private GroupMember physicalRecord;
    /**
     * True when the current user has role "1" in the group, is the contact, or has user type "3"
     * and the contact as their related user. It controls the tick button and whether the editable
     * rows respond to clicks.
     */
    private boolean hasPermission;

    public static StudentRecordFragment newInstance(Bundle args) {
        StudentRecordFragment f = new StudentRecordFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * 加载数据
     */
    private void loadPermission() {
        physicalRecord = GroupMember.query(getActivity(), groupNumber, contactId, UserInfo.getInstance().getUserId());
        String gf = GroupMember.queryRole(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
        String c = GroupMember.getUserType(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
        hasPermission = "1".equals(gf);
        if (!hasPermission) {
            hasPermission = StringUtils.isEqual(UserInfo.getInstance().getUserId(), contactId);
            if (!hasPermission && "3".equals(c)) {
                // For the type-"3" case, the current user's own member row is loaded and its
                // related user id must equal the contact. This is the reverse of the
                // physical-development screen, which compares against the contact's row.
                GroupMember gm = GroupMember.query(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                if (gm != null)
                    hasPermission = StringUtils.isEqual(contactId, gm.getRelatedUserId());
            }
        }
    }

    /**
     * Sets up editability from hasPermission, then fills every value from the stored row. Without
     * a view it does nothing. When called again after a reload, it overwrites the edit fields from
     * the row, which is why the 2056 handler saves and restores them.
     */
    private void bindView() {
        View view = getView();
        if (view != null) {
            if (hasPermission) {
                UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
            }

            // Without permission, the arrows on the editable rows are hidden and those rows get no
            // click listener. Height and weight below stay clickable for every user.
            if (!hasPermission) {
                view.findViewById(R.id.card_arrow).setVisibility(View.GONE);
                view.findViewById(R.id.birthday_arrow).setVisibility(View.GONE);
                view.findViewById(R.id.sex_arrow).setVisibility(View.GONE);
                view.findViewById(R.id.stay_arrow).setVisibility(View.GONE);
                view.findViewById(R.id.weight_index_arrow).setVisibility(View.GONE);
                view.findViewById(R.id.shoe_arrow).setVisibility(View.GONE);
            } else {
                // 学号
                View idCardBtn = view.findViewById(R.id.student_id_card_layout);
                idCardBtn.setOnClickListener(this);
                // 生日
                View birthdayBtn = view.findViewById(R.id.birthday_layout);
                birthdayBtn.setOnClickListener(this);
                // 性别
                View sexBtn = view.findViewById(R.id.sex_layout);
                sexBtn.setOnClickListener(this);
                // 是否为留守儿童
                View isStayBtn = view.findViewById(R.id.is_stay_layout);
                isStayBtn.setOnClickListener(this);

                // 体重指数
                View weightIndexBtn = view.findViewById(R.id.weight_index_layout);
                weightIndexBtn.setOnClickListener(this);

                // 鞋码
                View shoeBtn = view.findViewById(R.id.shoe_layout);
                shoeBtn.setOnClickListener(this);

                view.findViewById(R.id.card_arrow).setVisibility(View.VISIBLE);
                view.findViewById(R.id.birthday_arrow).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sex_arrow).setVisibility(View.VISIBLE);
                view.findViewById(R.id.stay_arrow).setVisibility(View.VISIBLE);
                view.findViewById(R.id.weight_index_arrow).setVisibility(View.VISIBLE);
                view.findViewById(R.id.shoe_arrow).setVisibility(View.VISIBLE);
            }

            // 身高
            View heightBtn = view.findViewById(R.id.height_layout);
            heightBtn.setOnClickListener(this);
            // 体重
            View weightBtn = view.findViewById(R.id.weight_layout);
            weightBtn.setOnClickListener(this);

            // A null row means nothing is stored locally. A progress dialog is shown and the
            // student info is requested; its response rebinds this screen.
            physicalRecord = GroupMember.query(getActivity(), groupNumber, contactId, UserInfo.getInstance().getUserId());
            if (physicalRecord == null) {
                ensureResultHandler();
                showProgress(getString(R.string.loading_more), false);
                new SchoolApi(getActivity()).loadStudentInfo(UserInfo.getInstance().getUserId(), groupNumber, contactId, new ResponseCallback(this));
            } else {
                UiHelper.setSubtitle(this, StringUtils.nullToEmpty(physicalRecord.getName()));

                // 学号
                idCard = physicalRecord.getIdCard();
                studentIdCard.setText(StringUtils.nullToEmpty(physicalRecord.getIdCard()));

                sexCode = physicalRecord.getSex();
                stayCode = physicalRecord.getStay();
                // Codes other than 1 or 2, including 0, leave the text as it was, and the empty
                // text means not set.
                if (1 == sexCode) {
                    sex.setText(getString(R.string.sex_man));
                } else if (2 == sexCode) {
                    sex.setText(getString(R.string.sex_woman));
                }

                if (1 == stayCode) {
                    isStay.setText(getString(R.string.yes));
                } else if (2 == stayCode) {
                    isStay.setText(getString(R.string.no));
                }

                // 生日
                birthdayText = physicalRecord.getBirthday();
                // An empty or unparsable birthday leaves the label blank and birthDate as it was,
                // but still moves the picker to today so opening it shows a usable date.
                if (StringUtils.isEmpty(birthdayText)) {
                    datePicker.setDate(new Date());
                } else {
                    Date d = DateUtils.parse(birthdayText);
                    if (d == null) {
                        datePicker.setDate(new Date());
                    } else {
                        birthDate = d;
                        datePicker.setDate(d);
                        birthday.setText(DateUtils.formatDisplayDate(d));
                    }
                }

                // Stored zeros show as blank, and a blank height or weight clears the weight index
                // below.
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

                String h = height.getText().toString();
                String w = weight.getText().toString();
                if (StringUtils.isEmpty(h) || StringUtils.isEmpty(w)){
                    weightIndex.setText("");
                } else {
                    // Weight over height in metres squared, with height in centimetres. For
                    // example, height 150 and weight 45 give 45 / 2.25 = 20.0, shown as "20" by
                    // the "#.#" format and placed in the normal-coloured 18.5–25 band.
                    double inx = Float.parseFloat(w)/Math.pow(Double.parseDouble(h)/100, 2);
                    DecimalFormat df = new DecimalFormat("#.#");

                    // Warning colour by default, switched to the normal colour only for the
                    // 18.5–25 band; resetting it on each bind keeps a stale colour from surviving
                    // a rebind.
                    weightIndex.setTextColor(getResources().getColor(R.color.text_warn));
                    String str;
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
                    weightIndex.setText(getString(R.string.student_weight_fmt, df.format(inx), str));
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_record, container, false);
    }

    @Override
    public void onOptionSelected(ActionSheet owner, ActionSheet.ActionSheetItem item) {
        // The sheet item ids 0 and 1 map to stored codes 1 and 2, which are the same codes
        // bindView turns back into text.
        if (owner == sexPopup) {
            switch (item.getId()) {
                case 0: {
                    sexCode = 1;
                    sex.setText(getString(R.string.sex_man));
                    break;
                }
                case 1: {
                    sexCode = 2;
                    sex.setText(getString(R.string.sex_woman));
                    break;
                }
            }
        } else if (owner == stayPopup) {
            switch (item.getId()) {
                case 0: {
                    stayCode = 1;
                    isStay.setText(getString(R.string.yes));
                    break;
                }
                case 1: {
                    stayCode = 2;
                    isStay.setText(getString(R.string.no));
                    break;
                }
            }
        }
    }


    @Override
    protected void onMessageReceived(TransportResponse response) {
        // A response may arrive after detach. The resource and activity calls below need an
        // attached fragment.
        if (!isAdded()) {
            return;
        }
        super.onMessageReceived(response);
        switch (response.getRequestInfo().getRequestId()) {
            // Request id 2055 handles the save: code 1 closes the screen, and anything else,
            // including a missing body, goes to the shared error display.
            case 2055: {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    closeSelf();
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 2056: {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // A reload after the first bind keeps the unsaved id card, sex, stay and
                    // birthday edits.
                    boolean keepEdits = physicalRecord != null;
                    String editedIdCard = idCard;
                    int editedSex = sexCode;
                    int editedStay = stayCode;
                    Date editedBirthDate = birthDate;
                    // The shown texts are copied as well as the codes because bindView rewrites
                    // the labels from the row and leaves labels unchanged for unknown codes.
                    CharSequence sexText = sex.getText();
                    CharSequence stayText = isStay.getText();
                    CharSequence birthdayShown = birthday.getText();
                    loadPermission();
                    bindView();
                    if (keepEdits) {
                        idCard = editedIdCard;
                        studentIdCard.setText(StringUtils.nullToEmpty(idCard));
                        sexCode = editedSex;
                        sex.setText(sexText);
                        stayCode = editedStay;
                        isStay.setText(stayText);
                        birthDate = editedBirthDate;
                        birthday.setText(birthdayShown);
                        // The picker is moved back to the edited date only when one exists;
                        // otherwise it keeps the date bindView chose.
                        if (birthDate != null) {
                            datePicker.setDate(birthDate);
                        }
                    }
                } else {
                    // Without a body, the shared error display runs. With a body, only code 14
                    // toasts, using a fixed message when the server sent none.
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
    public void onPickerCancel() {
        if (datePicker != null) {
            datePicker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPickerConfirm() {
        // A confirmed date updates both the label and birthDate. The stored birthdayText is not
        // changed, so save still sees the difference.
        if (datePicker != null) {
            datePicker.setVisibility(View.GONE);
            Date d = datePicker.getDate();
            if (d != null) {
                birthday.setText(DateUtils.formatDisplayDate(d));
                birthDate = d;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request 1 is the id card editor. Its "text" extra replaces the edited id card, and
            // nothing is saved until the tick button.
            case 1: {
                if (data != null) {
                    idCard = data.getStringExtra("text");
                    studentIdCard.setText(idCard);
                }
                break;
            }
            // Height, weight and shoe editors save on their own, so a successful return reloads
            // from the server; the 2056 handler then keeps the pending id card, sex, stay and
            // birthday edits.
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
        // Any click other than the birthday row hides the picker, so the picker is visible only
        // right after the birthday row was tapped.
        if (id != R.id.birthday_layout) {
            if (datePicker != null) {
                datePicker.setVisibility(View.GONE);
            }
        } else {
            if (datePicker != null)
                datePicker.setVisibility(View.VISIBLE);
        }
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // With no stored row, the tick button does nothing, since the record id and user type
            // for the submission come from that row.
            if (physicalRecord != null) {

                String birthdayStr = null;
                if (birthDate != null) {
                    birthdayStr = DateUtils.formatDate(birthDate);
                }

                // The comparison uses the same representation on both sides: the formatted
                // birthDate against the stored birthday text, and the codes against the row's sex
                // and stay. No difference means there is nothing to send.
                if (StringUtils.isSameText(idCard, physicalRecord.getIdCard())
                        && sexCode == physicalRecord.getSex()
                        && stayCode == physicalRecord.getStay()
                        && StringUtils.isSameText(birthdayStr, birthdayText)) {
                    closeSelf();
                } else {
                    // Birthday, sex and stay are required before a submit. Each missing one shows
                    // its own toast and stops at the first gap.
                    if (StringUtils.isEmpty(birthdayStr)) {
                        showToastResource(R.string.please_input_birth);
                        return;
                    }

                    if (sexCode == 0) {
                        showToastResource(R.string.please_input_sex);
                        return;
                    }

                    if (stayCode == 0) {
                        showToastResource(R.string.please_input_stay);
                        return;
                    }

                    PersonRecord record = new PersonRecord();
                    record.setUserId(contactId);
                    record.setGroupNumber(groupNumber);

                    // Id and user type are copied from the stored row; the user and group are the
                    // contact and group this screen was opened for.
                    record.setId(physicalRecord.getId());
                    record.setUserType(physicalRecord.getUserType());

                    record.setBirthday(DateUtils.formatDate(birthDate));
                    record.init();
                    // An empty id card is left off the record rather than sent as empty.
                    if (!StringUtils.isEmpty(idCard)) {
                        record.setIdCard(idCard);
                    }

                    if (sexCode != 0) {
                        record.setSex(sexCode);
                    }

                    if (stayCode != 0) {
                        record.setStay(stayCode);
                    }

                    // The API takes a list; one record is sent, under a progress dialog that the
                    // 2055 response dismisses.
                    ArrayList<PersonRecord> list = new ArrayList<PersonRecord>();
                    list.add(record);

                    ensureResultHandler();
                    showProgress(getString(R.string.submitting_data), false);
                    new SchoolApi(getActivity()).submitStudentInfo(list, "2", UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                }
            }
        } else if (id == R.id.sex_layout) {
            // Each sheet is built once with items 0 and 1 and shown again on later clicks.
            if (sexPopup == null) {
                sexPopup = new ActionSheet(getActivity());
                sexPopup.setListener(this);
                sexPopup.addItem(0, getString(R.string.sex_man));
                sexPopup.addItem(1, getString(R.string.sex_woman));
            }
            sexPopup.show();
        } else if (id == R.id.is_stay_layout) {
            if (stayPopup == null) {
                stayPopup = new ActionSheet(getActivity());
                stayPopup.setListener(this);
                stayPopup.addItem(0, getString(R.string.yes));
                stayPopup.addItem(1, getString(R.string.no));
            }
            stayPopup.show();
        } else if (id == R.id.student_id_card_layout) {
            Intent intent = EditIdCard.newIntent2(getActivity());
            EditIdCard.putTextExtras(intent,
                    getString(R.string.student_id_card),
                    idCard,
                    getString(R.string.please_input_student_id_card),
                    R.string.please_input_student_id_card,
                    getString(R.string.please_input_student_id_card),
                    1,
                    false,
                    18);
            startActivityForResult(intent, 1);
        } else if (id == R.id.weight_layout) {
            startActivityForResult(StudentWeightInfo.newIntent(getActivity(), contactId, groupNumber), 3);
        } else if (id == R.id.height_layout) {
            startActivityForResult(StudentHeightInfo.newIntent(getActivity(), contactId, groupNumber), 2);
        } else if (id == R.id.shoe_layout) {
            // The shoe editor gets the shown size text, which is blank when the stored size is 0;
            // request code 4 causes a reload on success.
            startActivityForResult(EditShoeInfo.newIntent(getActivity(), contactId, shoe.getText().toString()), 4);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        contactId = b.getString("contact_id");
        groupNumber = b.getString("group_number");
        contactName = b.getString("contact_name");
        // With no contact id, the screen closes before any query that would use it.
        if (StringUtils.isEmpty(contactId)) {
            closeSelf();
            return;
        }
        loadPermission();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.student_record);

        // 左侧按钮
        UiHelper.setBackButton(view, this);

        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(contactName));

        studentIdCard = (TextView) view.findViewById(R.id.student_id_card);
        // The id card is the only field hinted as optional; save does not require it.
        studentIdCard.setHint(getString(R.string.hint_optional));
        birthday = (TextView) view.findViewById(R.id.birthday);
        sex = (TextView) view.findViewById(R.id.sex);
        isStay = (TextView) view.findViewById(R.id.is_stay);

        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerListener(this);
        // Only the date part is picked, since the birthday is stored and displayed as a date.
        datePicker.setTimeVisible(false);

        height = (TextView)view.findViewById(R.id.height);
        weight = (TextView)view.findViewById(R.id.weight);
        weightIndex = (TextView)view.findViewById(R.id.weight_index);
        shoe = (TextView)view.findViewById(R.id.shoe);
    }
}
