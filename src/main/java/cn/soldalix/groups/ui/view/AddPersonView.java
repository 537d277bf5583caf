package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.soldalix.groups.extend.school.api.data.model.ClassParams;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.hn.yhqjyj.R;

/**
 * One person to add to a group: name, mobile number, sex and birthday. Sex and birthday are
 * picked through the listener (the screen's shared pickers); name and number may also be taken
 * from the phone's contacts.
 */
public class AddPersonView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /** Request code of the pick from the phone's contacts. */
    public static final int REQUEST_PICK_CONTACT = 4101;

    private final EditText nameEdit;
    private final EditText mobileEdit;
    private final TextView sexView;
    private final TextView birthdayView;
    private final Button pickContactButton;
    private OnPersonActionListener listener;
    private DatePickerBase datePicker;
    private Fragment host;
    private String groupNumber;
    private Integer sex;
    private Date birthday;

    public AddPersonView(Context context) {
        this(context, null);
    }

    public AddPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameEdit = new EditText(context);
        nameEdit.setHint(R.string.ui_blocks_a_person_name);
        nameEdit.setSingleLine();
        nameEdit.setOnFocusChangeListener(this);
        addView(nameEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mobileEdit = new EditText(context);
        mobileEdit.setHint(R.string.ui_blocks_a_person_mobile);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        mobileEdit.setOnFocusChangeListener(this);
        addView(mobileEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        sexView = new TextView(context);
        sexView.setHint(R.string.ui_blocks_a_person_sex);
        sexView.setOnClickListener(this);
        row.addView(sexView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        birthdayView = new TextView(context);
        birthdayView.setHint(R.string.ui_blocks_a_person_birthday);
        birthdayView.setOnClickListener(this);
        row.addView(birthdayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        pickContactButton = new Button(context);
        pickContactButton.setText(R.string.ui_blocks_a_person_from_contacts);
        pickContactButton.setOnClickListener(this);
        row.addView(pickContactButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final void setListener(OnPersonActionListener listener) {
        this.listener = listener;
    }

    /**
     * The screen's date picker, whose date the birthday starts from.
     */
    public final void setDatePicker(DatePickerBase datePicker) {
        this.datePicker = datePicker;
    }

    /**
     * The group the person joins. host starts the pick from contacts; the first row takes the
     * focus; a person added to another group (otherGroup) is not picked from the phone's contacts.
     */
    public final void setGroupInfo(String groupNumber, String groupType, String groupName, Fragment host,
                                   boolean isFirst, boolean otherGroup) {
        this.groupNumber = groupNumber;
        this.host = host;
        pickContactButton.setVisibility(otherGroup ? GONE : VISIBLE);
        if (isFirst) {
            nameEdit.requestFocus();
        }
    }

    public final void setContact(LocalContactsManager.ContactEntity contact, boolean first) {
        nameEdit.setText(contact.getName());
        mobileEdit.setText(contact.getMobileNumber());
        if (first) {
            nameEdit.setSelection(nameEdit.length());
        }
    }

    /**
     * Sex 1 male, 2 female. index names the picker that asked; a row has one of each.
     */
    public final void setSex(int sex, int index) {
        this.sex = sex;
        sexView.setText(sex == 1 ? R.string.sex_man : R.string.sex_woman);
    }

    public final void setDate(Date date, int index) {
        this.birthday = date;
        birthdayView.setText(formatDate(date));
    }

    private static String formatDate(Date date) {
        return date != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) : null;
    }

    /**
     * The person to send, or null when the row has no name. The first row, which must be filled,
     * then shows why.
     */
    public final ClassParams.PersonRecord buildRecord(boolean first) {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            if (first) {
                nameEdit.setError(getContext().getText(R.string.ui_blocks_a_person_name));
                nameEdit.requestFocus();
            }
            return null;
        }
        ClassParams.PersonRecord record = new ClassParams.PersonRecord();
        record.setUserName(name);
        record.setText(mobileEdit.getText().toString().trim());
        record.setSex(sex);
        record.setBirthday(formatDate(birthday));
        record.setGroupNumber(groupNumber);
        return record;
    }

    /**
     * A contact picked from the phone fills name and number.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_CONTACT || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        Cursor c = getContext().getContentResolver().query(uri, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                nameEdit.setText(c.getString(0));
                mobileEdit.setText(c.getString(1));
            }
        } finally {
            c.close();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        listener.onCurrentPerson(this);
        if (v == sexView) {
            listener.showSexPicker(this, 0);
        } else if (v == birthdayView) {
            if (datePicker != null && birthday != null) {
                datePicker.setDate(birthday);
            }
            listener.showDatePicker(this, 0);
        } else if (v == pickContactButton && host != null) {
            listener.hideDatePicker();
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            host.startActivityForResult(intent, REQUEST_PICK_CONTACT);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && listener != null) {
            listener.onCurrentPerson(this);
            listener.scheduleDatePickerHide(0);
        }
    }

    /**
     * The screen's side of a row: it keeps the current row and shows the shared pickers.
     */
    public interface OnPersonActionListener {

        void onCurrentPerson(AddPersonView view);

        void showSexPicker(AddPersonView view, int index);

        void showDatePicker(AddPersonView view, int index);

        void hideDatePicker();

        /**
         * Hides the date picker after delay milliseconds.
         */
        void scheduleDatePickerHide(int delay);
    }
}
