/*
 * Extends the publish screen for a live session. The user enters a title and picks start and end
 * times with one shared date-hour picker. buildMessage validates these values and stores the title
 * and both times as JSON in the message data. The pickingStart flag, set by whichever time row was
 * clicked, tells onPickerConfirm which time to fill in. Confirming rejects a start in the past or
 * after the end, and an end before the start; buildMessage additionally rejects equal times.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.NamedTimeRange;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;

import java.util.Date;

 public final class PublishLiveFragment extends PublishMessageFragment implements PickerBase.PickerListener {
    private TextView startTimeText;
    private TextView endTimeText;
    private EditText titleEdit;
    /**
     * Package-private so that HidePickerLiveTask can hide it.
     */
    DateHourPicker datePicker;
    /**
     * True while the picker edits the start time and false for the end time. It keeps the value
     * set by the last row click.
     */
    private boolean pickingStart;
    private Date startTime;
    private Date endTime;

    public static PublishLiveFragment newInstance(Bundle data) {
        PublishLiveFragment fragment = new PublishLiveFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return cn.soldalix.hn.yhqjyj.R.layout.publish_live;
    }

    /** {@inheritDoc} */
    @Override
    protected final String getTitleText() {
        return getString(cn.soldalix.hn.yhqjyj.R.string.publish_live_title);
    }

    @Override
    protected final int getHintText() {
        return cn.soldalix.hn.yhqjyj.R.string.live_content_hint;
    }

    @Override
    protected final boolean hasContent() {
        // A title, a start time or an end time each count as content; only when all three are
        // empty does the base check decide. For example, an empty title with only an end time set
        // gives true.
        return !(StringUtils.isEmpty(titleEdit.getText().toString())
                && startTime == null
                && endTime == null) || super.hasContent();
    }

    @Override
    public final void onKeyboardHeight(int height) {
        super.onKeyboardHeight(height);
        datePicker.post(new HidePickerLiveTask(this));
    }

    @Override
    protected final boolean isPublishAllowed() {
        // Returns true unconditionally, replacing whatever rule the base class applies.
        return true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackground(view.findViewById(cn.soldalix.hn.yhqjyj.R.id.input_line), cn.soldalix.hn.yhqjyj.R.drawable.bg_input_line_divider);
        titleEdit = (EditText) view.findViewById(cn.soldalix.hn.yhqjyj.R.id.live_title);
        titleEdit.setHint(cn.soldalix.hn.yhqjyj.R.string.live_name_hint);
        view.findViewById(cn.soldalix.hn.yhqjyj.R.id.start_time_item).setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(cn.soldalix.hn.yhqjyj.R.id.start_time_value);
        view.findViewById(cn.soldalix.hn.yhqjyj.R.id.end_time_item).setOnClickListener(this);
        endTimeText = (TextView) view.findViewById(cn.soldalix.hn.yhqjyj.R.id.end_time_value);
        datePicker = (DateHourPicker) view.findViewById(cn.soldalix.hn.yhqjyj.R.id.date_picker);
        datePicker.setPickerListener(this);
        datePicker.init();
        // Removes the image, record, file and apps inputs, so the message carries only text plus
        // its time range.
        view.findViewById(cn.soldalix.hn.yhqjyj.R.id.pick_image).setVisibility(View.GONE);
        view.findViewById(cn.soldalix.hn.yhqjyj.R.id.record).setVisibility(View.GONE);
        view.findViewById(cn.soldalix.hn.yhqjyj.R.id.file).setVisibility(View.GONE);
        view.findViewById(cn.soldalix.hn.yhqjyj.R.id.apps).setVisibility(View.GONE);
    }

    @Override
    protected final ChatMessage buildMessage(boolean checkContentAndAttachments) {
        ChatMessage c = null;
        String title = titleEdit.getText().toString();
        // The checks run in order and only the first failure is shown as a toast; any failure
        // returns null without calling the base builder.
        if (StringUtils.isEmpty(title)) {
            showToastResource(cn.soldalix.hn.yhqjyj.R.string.live_name_empty_toast);
        } else if (startTime == null) {
            showToastResource(cn.soldalix.hn.yhqjyj.R.string.meeting_start_time_toast);
        } else if (endTime == null) {
            showToastResource(cn.soldalix.hn.yhqjyj.R.string.meeting_end_time_toast);
        } else if (startTime.equals(endTime) || endTime.before(startTime)) {
            showToastResource(cn.soldalix.hn.yhqjyj.R.string.meeting_end_before_start_toast);
        } else {
            c = super.buildMessage(checkContentAndAttachments);
            if (c != null) {
                // The range goes into data, not extData, as JSON holding the name plus start and
                // end in server time format.
                NamedTimeRange holder = new NamedTimeRange();
                holder.setName(title);
                holder.setStartTime(DateUtils.formatServerTime(startTime));
                holder.setEndTime(DateUtils.formatServerTime(endTime));
                c.setData(holder.toJson());
            }
        }
        return c;
    }

    @Override
    public final void onPickerCancel() {
        if (datePicker != null) {
            datePicker.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPickerConfirm() {
        Date temp = datePicker.getDate();
        // A null date from the picker changes nothing and leaves the picker open.
        if (temp != null) {
            if (pickingStart) {
                // The start is checked first against an existing end and then against the current
                // time. On either failure the picker stays open and startTime keeps its old value;
                // for example, an end of 15:00 and a picked start of 16:00 is refused.
                if (endTime != null && endTime.before(temp)) {
                    showToastResource(cn.soldalix.hn.yhqjyj.R.string.meeting_start_before_end_toast);
                    return;
                }

                if ( temp.before(new Date())) {
                    showToastResource(cn.soldalix.hn.yhqjyj.R.string.meeting_start_before_now_toast);
                    return;
                }

                datePicker.setVisibility(View.GONE);
                startTime = temp;
                startTimeText.setText(DateUtils.formatDateTime(getActivity(), startTime.getTime()));
            } else {
                // An end equal to the start passes here but is refused later by buildMessage.
                if (startTime != null && temp.before(startTime)) {
                    showToastResource(cn.soldalix.hn.yhqjyj.R.string.meeting_end_before_start_toast);
                    return;
                }

                datePicker.setVisibility(View.GONE);
                endTime = temp;
                endTimeText.setText(DateUtils.formatDateTime(getActivity(), endTime.getTime()));
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == cn.soldalix.hn.yhqjyj.R.id.start_time_item) {
            pickingStart = true;
            // Opens the picker at the current start time, or at now if no start time is set.
            Date temp = startTime == null ? new Date() : startTime;
            datePicker.setDate(temp);
            datePicker.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else if (id == cn.soldalix.hn.yhqjyj.R.id.end_time_item) {
            pickingStart = false;
            // An end time cannot be picked before a start time exists. Otherwise the picker opens
            // at the existing end, or at the start when no end is set.
            if (startTime == null) {
                showToastResource(cn.soldalix.hn.yhqjyj.R.string.meeting_start_time_toast);
            } else {
                Date temp = endTime == null ? startTime : endTime;
                datePicker.setDate(temp);
                datePicker.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        } else {
            super.onClick(view);
        }
    }
}
