/*
 * Builds a form of person rows for a group and submits them in one request. onCreate reads the
 * group number, name and type and any prefilled contacts from the arguments. onActivityCreated
 * then inflates one AddPersonView per contact, or a blank set, through addPersonView, which
 * records each row in mPersonViews. Rows call back through OnPersonActionListener to open the
 * shared date picker or the sex action sheet. The fragment keeps the calling row in mCurrentPerson
 * and the field index in mCurrentIndex so the picked value is written back to that row. The
 * confirm button gathers records from the rows and sends them through SchoolApi, and
 * onMessageReceived handles the reply.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.extend.school.api.data.model.ClassParams.PersonRecord;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.AddPersonView;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.KeyboardStateListener;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public final class AddPersonFragment extends BaseFragment implements View.OnClickListener,
        AddPersonView.OnPersonActionListener, ActionSheet.ActionSheetListener,
        KeyboardStateListener, PickerBase.PickerListener {

    /**
     * Prefilled contacts from the "data" argument; when null or empty, blank rows are created
     * instead.
     */
    private ArrayList<LocalContactsManager.ContactEntity> mData;
    /**
     * Every row added through addPersonView, in screen order; the confirm button reads records
     * from this list in the same order.
     */
    private ArrayList<AddPersonView> mPersonViews;
    private LinearLayout mRootLayout;
    /**
     * Row that last opened a picker or reported focus; picker results and activity results for
     * codes 4101 and 4102 are sent to it.
     */
    private AddPersonView mCurrentPerson;
    /**
     * Field index passed by the row with its picker request and handed back unchanged to setDate
     * or setSex, so one row can own several date or sex fields.
     */
    private int mCurrentIndex;
    private String mGroupNumber;
    /**
     * Single date picker from the layout, shared by all rows; HideDatePickerRunnable in the same
     * package reads this field directly.
     */
    protected DatePickerBase mDatePicker;
    /**
     * Sex action sheet, built on first use and reused afterwards.
     */
    private ActionSheet mOptionPicker;
    private String mGroupName;
    private String mGroupType;
    private String mTitle;
    /**
     * Passed to each row's setGroupInfo; read from the "EXTR_OTHER_GROUP" argument, false when
     * missing.
     */
    private boolean mOtherGroup;

    /**
     * 添加成员信息界面
     * <p/>
     * 参数:
     * <ul>
     * <li>group_number:班群号</li>
     * <li>group_name:班群名称</li>
     * <li>group_type:班群类型</li>
     * <li>data:联系人数组</li>
     * <li>title:标题</li>
     * <li>EXTR_OTHER_GROUP:是否其他班群</li>
     * </ul>
     */
    public static AddPersonFragment newInstance(Bundle bundle) {
        AddPersonFragment f = new AddPersonFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.direct_add_person, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.add_item:
                addPersonView(false);
                break;
            case R.id.title_right_img_btn:
                // Nothing is sent while no row exists.
                if (mPersonViews != null && !mPersonViews.isEmpty()) {
                    int size = mPersonViews.size();
                    ArrayList<PersonRecord> data = new ArrayList<PersonRecord>();
                    for (int i = 0; i < size; i++) {
                        AddPersonView view = mPersonViews.get(i);
                        // Only the first record is built with true, because data stays empty until
                        // one record is added. The loop stops at the first row that returns null,
                        // and the rows before it are still submitted; for rows A, B, C where B
                        // returns null, only A is sent.
                        PersonRecord record = view.buildRecord(data.isEmpty());
                        if (record != null) {
                            data.add(record);
                        } else {
                            break;
                        }
                    }
                    if (!data.isEmpty()) {
                        // The keyboard is hidden before the progress dialog appears;
                        // ensureResultHandler is called before the ResponseCallback is created,
                        // the same order the other submit screens here use.
                        KeyboardUtils.hideSoftInput(getActivity(), getView());
                        ensureResultHandler();
                        // The API object gets the application context rather than the activity;
                        // the reply arrives later in onMessageReceived.
                        new SchoolApi(getActivity().getApplicationContext())
                                .addPersons(data, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                        showProgress(getString(R.string.submitting_data), true);
                    }
                }
                break;
        }
    }

    @Override
    public void onCurrentPerson(AddPersonView view) {
        mCurrentPerson = view;
    }

    @Override
    public void showSexPicker(AddPersonView view, int type) {
        // Remembers the row and field so onOptionSelected knows where the choice goes.
        mCurrentPerson = view;
        mCurrentIndex = type;
        // Item ids 0 and 1 are the ids onOptionSelected maps to sex values 1 and 2.
        if (mOptionPicker == null) {
            mOptionPicker = new ActionSheet(getActivity());
            mOptionPicker.setListener(this);
            mOptionPicker.addItem(0, getString(R.string.sex_man));
            mOptionPicker.addItem(1, getString(R.string.sex_woman));
        }
        mOptionPicker.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no prefilled contacts, a first row plus one more are shown, and group type "1" adds
        // a third; every other type gets two.
        if (mData == null || mData.isEmpty()) {
            addPersonView(true);
            addPersonView(false);
            String type = mGroupType;
            if ("1".equals(type)) {
                addPersonView(false);
            }
        } else {
            // Only the first contact's row is built with isFirst true, and setContact gets the
            // same flag; three contacts give true, false, false.
            boolean first = true;
            for (LocalContactsManager.ContactEntity entity : mData) {
                AddPersonView view = addPersonView(first);
                String type = mGroupType;
                view.setContact(entity, first);
                first = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle leaves every field null, and the empty group number then
        // finishes the hosting activity.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGroupNumber = bundle.getString("group_number");
            mGroupName = bundle.getString("group_name");
            mGroupType = bundle.getString("group_type");
            if (bundle.containsKey("data")) {
                mData = bundle.getParcelableArrayList("data");
            }
            if (bundle.containsKey("title")) {
                mTitle = bundle.getString("title");
            }
            mOtherGroup = bundle.getBoolean("EXTR_OTHER_GROUP", false);
        }
        if (StringUtils.isEmpty(mGroupNumber)) {
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        // A non-empty "title" argument overrides the default title; the group name, when present,
        // is shown as a subtitle.
        if (!StringUtils.isEmpty(mTitle)) {
            UiHelper.setTitle(this, mTitle);
        } else {
            UiHelper.setTitle(this, getString(R.string.direct_add_group_member_title));
        }
        if (mGroupName != null) {
            UiHelper.setSubtitle(this, mGroupName);
        }
        UiHelper.setRightButton(view, R.drawable.ic_ok, this);
        view.findViewById(R.id.add_item).setOnClickListener(this);
        ((DetectKeyboardRelativeLayout) view.findViewById(R.id.window)).setKeyboardStateListener(this);
        mRootLayout = (LinearLayout) view.findViewById(R.id.root_view);
        // Must be set before any row is added, because addPersonView hands this picker to each
        // row; onActivityCreated adds the rows after this method has run.
        mDatePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        mDatePicker.setPickerListener(this);

        TextView addItemText = (TextView) view.findViewById(R.id.add_item_text);
        String type = mGroupType;
        // Group type "16" uses a different label for the add-row button.
        if ("16".equals(type)) {
            addItemText.setText(R.string.add_crm_client_member);
        } else {
            addItemText.setText(R.string.add_person_member);
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (isAdded()) {
            ResponseHeader header = response.getHeader();
            // Only request id 2057 is handled. A reply with code 1 sends a local broadcast of the
            // add-person action carrying the group number, then closes with an empty result intent
            // and leaves the progress dialog up. Any other reply dismisses the progress dialog and
            // shows the error.
            switch (header.getRequestId()) {
                case 2057:
                    GroupResp gr = (GroupResp) response.getData();
                    if (gr != null && gr.getCode() == 1) {
                        Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.ADD_PERSON");
                        intent.putExtra("group_number", mGroupNumber);
                        GroupManager.sendLocalBroadcast(getActivity(), intent);
                        finishWithResult(new Intent());
                    } else {
                        dismissProgress();
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean shouldConsumeKey(int keyCode) {
        return false;
    }

    @Override
    public void onLayoutChange(boolean isKeyboardShow, int l, int t, int r, int b) {
    }

    private AddPersonView addPersonView(boolean isFirst) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated against mRootLayout with attachToRoot false so the layout params come from the
        // parent, then added explicitly below; mRootLayout must already exist, so this works only
        // after onViewCreated.
        AddPersonView view = (AddPersonView) inflater.inflate(R.layout.add_person_view, mRootLayout, false);
        if (mPersonViews == null) {
            mPersonViews = new ArrayList<AddPersonView>();
        }
        mPersonViews.add(view);
        view.setListener(this);
        view.setDatePicker(mDatePicker);
        // Each row gets the group data, this fragment as host, whether it is the first row, and
        // the other-group flag.
        view.setGroupInfo(mGroupNumber, mGroupType, mGroupName, this, isFirst, mOtherGroup);
        mRootLayout.addView(view);
        return view;
    }

    @Override
    public void hideDatePicker() {
        mDatePicker.setVisibility(View.GONE);
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public void onDatePicked() {
        if (mDatePicker != null) {
            mDatePicker.setVisibility(View.GONE);
            if (mCurrentPerson != null) {
                // Hides the picker, then writes the date to the row and field that opened it.
                mCurrentPerson.setDate(mDatePicker.getDate(), mCurrentIndex);
            }
        }
    }

    @Override
    public void showDatePicker(AddPersonView view, int type) {
        mCurrentPerson = view;
        mCurrentIndex = type;
        mDatePicker.setVisibility(View.VISIBLE);
    }

    @Override
    public void scheduleDatePickerHide(int delay) {
        // Posts on the picker view; when the delay ends, the runnable hides the picker only if it
        // is still visible.
        mDatePicker.postDelayed(new HideDatePickerRunnable(this), delay);
    }

    @Override
    public void onOptionSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Ignores sheets other than the sex picker; mCurrentPerson was set by showSexPicker before
        // the sheet opened.
        if (actionSheet == mOptionPicker) {
            switch (item.getId()) {
                case 0:
                    // 男
                    mCurrentPerson.setSex(1, mCurrentIndex);
                    break;

                case 1:
                    // 女
                    mCurrentPerson.setSex(2, mCurrentIndex);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The do-while(false) lets a non-OK result or null data break out to the super call at the
        // end. Codes 4101 and 4102 go only to the current row and skip super, and any other code
        // goes straight to super.
        do {
            if (resultCode != Activity.RESULT_OK) {
                break;
            }
            if (data == null) {
                break;
            }

            switch (requestCode) {
                case 4101:
                case 4102:
                    if (mCurrentPerson != null) {
                        mCurrentPerson.onActivityResult(requestCode, resultCode, data);
                    }
                    return;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        } while (false);
        super.onActivityResult(requestCode, resultCode, data);

    }
}
