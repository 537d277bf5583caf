/*
 * Contract publishing screen built on PublishMessageFragment: the user enters a contract name, an
 * optional amount, and start and end dates chosen from an inline DatePicker. onViewCreated seeds
 * both dates from DateUtils defaults for today. Tapping a date row opens the picker, and
 * onPickerConfirm writes the picked date to the field that pickingEndDate selects. send validates
 * the inputs and wraps them in a CompactInfo JSON on the built ChatMessage. It then saves the
 * message through MessageService2 and dispatches it either as a media message or through
 * sendToService. Showing the keyboard hides the picker, and opening the picker hides the keyboard.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.CompactInfo;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.Date;

/**
 * 合同发布
 */
public final class PublishCompactFragment extends PublishMessageFragment implements PickerBase.PickerListener {
    /**
     * Package-private rather than private because PickerHideTask reads and hides it directly.
     */
    DatePicker datePicker;
    private TextView startTimeValue;
    private TextView endTimeValue;
    private EditText compactNameEdit;
    private EditText moneyEdit;

    /**
     * Seeded in onViewCreated. startDate becomes null if the picker confirms without a date, and
     * send then reports a missing start date.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Tells onPickerConfirm which date the picker is editing; it is set when a date row is tapped.
     */
    private boolean pickingEndDate;

    @SuppressWarnings("WeakerAccess")
    public PublishCompactFragment() {
    }

    /**
     * 合同发布
     */
    public static PublishCompactFragment newInstance(Bundle bundle) {
        PublishCompactFragment fragment = new PublishCompactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onKeyboardHeight(int height) {
        super.onKeyboardHeight(height);
        // Posting defers the hide until the picker's queue runs the task, and PickerHideTask
        // checks visibility again at that point.
        datePicker.post(new PickerHideTask(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_compact;
    }

    @Override
    public void onPickerCancel() {
        if (datePicker != null) {
            datePicker.setVisibility(View.GONE);
        }
    }

    /**
     * The picker stays open when a picked end date is null or earlier than startDate, so the user
     * can pick again. A confirmed start date always closes it, even when null. For example, with
     * start 10 March, an end date of 5 March shows the toast and leaves endDate unchanged. A start
     * date later than the current end date is accepted here; send rejects that pair with the same
     * toast.
     */
    @Override
    public void onPickerConfirm() {
        if (datePicker != null) {
            if (!pickingEndDate) {
                startDate = datePicker.getDate();
                if (startDate != null) {
                    startTimeValue.setText(DateUtils.formatDate(startDate));
                }
            } else {
                Date date = datePicker.getDate();
                if (date != null) {
                    if (date.before(startDate)) {
                        showToastResource(R.string.compact_end_expire_start);
                        return;
                    }
                    endDate = date;
                    endTimeValue.setText(DateUtils.formatDate(endDate));
                } else {
                    return;
                }
            }
            datePicker.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.publish_compact_title);
    }

    @Override
    protected int getHintText() {
        return R.string.compact_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.compact_content_empty_toast;
    }

    @Override
    protected void send() {
        if (isSubmitted()) {
            return;
        }
        // Validation order is name, start date, end date, then date order, and the first failure
        // shows its toast and stops. The amount is not required.
        String contractName = compactNameEdit.getText().toString();
        if (StringUtils.isEmpty(contractName)) {
            showToastResource(R.string.compact_name_empty_toast);
            return;
        }

        String money = moneyEdit.getText().toString();

        if (startDate == null) {
            showToastResource(R.string.compact_date_empty_toast);
            return;
        } else if (endDate == null) {
            showToastResource(R.string.compact_end_time_empty);
            return;
        } else if (endDate.before(startDate)) {
            showToastResource(R.string.compact_end_expire_start);
            return;
        }

        // buildMessage can return null, and in that case nothing is saved or sent.
        ChatMessage data = buildMessage(true);
        if (data != null) {
            CompactInfo info = new CompactInfo();
            info.setName(contractName);
            // The amount is parsed only when non-empty. The field accepts digits only
            // (TYPE_CLASS_NUMBER), so "2500" becomes 2500.
            if (!StringUtils.isEmpty(money)) {
                info.setMoney(Integer.parseInt(money));
            }
            // The server date format goes into the message, while the rows show
            // DateUtils.formatDate text.
            info.setStartDate(DateUtils.formatServerDate(startDate));
            info.setEndDate(DateUtils.formatServerDate(endDate));
            data.setCompactInfo(info.toJson());
            data.setGroupNumber(getGroupNumber());

            CacheHelper.prepare(data);
            fillUserInfo(data);

            MessageService2 messageService2 = MessageService2.getInstance(getActivity().getApplicationContext());
            String userId = UserInfo.getInstance().getUserId();
            // The message is stored locally first. The returned record's id and message id are
            // what sendMediaMessage needs when media is attached. A null record leaves the form
            // unmarked and unreset.
            DbSqlUtils.AnswerRecord r = messageService2.saveMessage(data, userId);
            if (r != null) {
                markSubmitted();
                if (data.getMediaFiles() != null && !data.getMediaFiles().isEmpty()) {
                    MessageService messageService = MessageService.getInstance(getActivity());
                    messageService.sendMediaMessage(r.getId(), r.getMessageId(), userId);
                } else {
                    sendToService(messageService2, data, userId);
                }
                resetAfterSend();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A date row hides the keyboard, opens the picker on that row's current date, and sets
        // pickingEndDate, which onPickerConfirm reads when the user confirms.
        if (id == R.id.start_time_item || id == R.id.end_time_item) {
            hideKeyboard();
            if (datePicker != null) {
                datePicker.setVisibility(View.VISIBLE);
                if (id == R.id.start_time_item) {
                    pickingEndDate = false;
                    datePicker.setDate(startDate);
                } else {
                    pickingEndDate = true;
                    datePicker.setDate(endDate);
                }
            }
        } else if (id == R.id.pick_image || id == R.id.at || id == R.id.tag || id == R.id.more
                || id == R.id.face) {
            // Toolbar buttons close the date picker before the base class handles the click.
            if (datePicker != null) {
                datePicker.setVisibility(View.GONE);
            }
            super.onClick(v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        compactNameEdit = (EditText) view.findViewById(R.id.compact_name);
        moneyEdit = (EditText) view.findViewById(R.id.compact_money);

        // The numeric input type limits the amount to digits, which send then passes to
        // Integer.parseInt.
        moneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        CacheHelper.limitInput(moneyEdit);

        View item = view.findViewById(R.id.start_time_item);
        TextView key = (TextView) item.findViewById(R.id.key);
        key.setText(R.string.compact_date_title);

        startTimeValue = (TextView) item.findViewById(R.id.value);
        item.setOnClickListener(this);

        item = view.findViewById(R.id.end_time_item);
        key = (TextView) item.findViewById(R.id.key);
        key.setText(getString(R.string.compact_end_time_title));
        item.setOnClickListener(this);
        endTimeValue = (TextView) item.findViewById(R.id.value);

        // The picker starts hidden and in date-only mode. onClick reloads it with the right date
        // each time a row is tapped.
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setVisibility(View.GONE);
        Date today = new Date();
        // Both defaults are derived from the same "today" instant, so the two rows start from one
        // reference time.
        startDate = DateUtils.defaultStartDate(today);
        endDate = DateUtils.defaultEndDate(today);
        datePicker.setDate(startDate);
        datePicker.setDateOnly(true);
        datePicker.setPickerListener(this);

        startTimeValue.setText(DateUtils.formatDate(startDate));
        endTimeValue.setText(DateUtils.formatDate(endDate));
    }
}
