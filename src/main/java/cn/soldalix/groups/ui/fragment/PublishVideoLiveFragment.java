/*
 * A publish screen for a video broadcast built on PublishMessageFragment. It adds a name field and
 * a start-time row driven by a DateHourPicker, and hides the end-time, record, file and apps rows.
 * startTime is set only in onPickerConfirm, after the picked time is checked against now.
 * buildMessage requires both a name and a start time before the parent builds the message; it then
 * puts the name in the title and a NamedTimeRange JSON in the data. The picker and the soft
 * keyboard exclude each other: opening the picker hides the keyboard, and a keyboard height report
 * hides the picker.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.NamedTimeRange;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.Date;

/**
 * 发布视频直播 (1040): the name and start time of a video broadcast the members join; both travel
 * as JSON in the message's data.
 */
public final class PublishVideoLiveFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    private EditText titleEdit;
    private TextView startTimeText;
    private DateHourPicker datePicker;
    /**
     * Null until a time is confirmed. It never holds a time that was already past when it was
     * confirmed.
     */
    private Date startTime;

    public static PublishVideoLiveFragment newInstance(Bundle args) {
        PublishVideoLiveFragment f = new PublishVideoLiveFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_live;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_msg_video_live_title);
    }

    @Override
    protected int getHintText() {
        return R.string.live_content_hint;
    }

    @Override
    protected boolean isPublishAllowed() {
        // Publishing is always enabled; buildMessage catches a missing name or time and shows a
        // toast.
        return true;
    }

    @Override
    protected boolean hasContent() {
        // && binds tighter than ||, so the null check guards only the length call; a picked time
        // alone is enough to count as content.
        return titleEdit != null && titleEdit.length() > 0 || startTime != null || super.hasContent();
    }

    @Override
    public void onKeyboardHeight(int height) {
        super.onKeyboardHeight(height);
        // The picker is hidden whenever the keyboard reports a height, so the two never overlap.
        datePicker.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackground(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);
        titleEdit = (EditText) view.findViewById(R.id.live_title);
        titleEdit.setHint(R.string.live_name_hint);
        view.findViewById(R.id.start_time_item).setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(R.id.start_time_value);
        // A video broadcast ends when its host stops it.
        view.findViewById(R.id.end_time_item).setVisibility(View.GONE);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerListener(this);
        // Runs before any setDate call in onClick can reach the picker.
        datePicker.init();
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
    }

    @Override
    protected ChatMessage buildMessage(boolean needValidate) {
        // The name and time checks run whatever needValidate is, unlike the title check in
        // ReplyMessageFragment.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showToastResource(R.string.live_name_empty_toast);
            return null;
        }
        if (startTime == null) {
            showToastResource(R.string.meeting_start_time_toast);
            return null;
        }
        // The parent may still return null after its own checks; null is then passed through
        // unchanged.
        ChatMessage message = super.buildMessage(needValidate);
        if (message != null) {
            NamedTimeRange live = new NamedTimeRange();
            live.setName(title);
            // Sent in the server's time format. The display text uses formatDateTime instead.
            live.setStartTime(DateUtils.formatServerTime(startTime));
            message.setTitle(title);
            message.setData(live.toJson());
        }
        return message;
    }

    @Override
    public void onPickerCancel() {
        datePicker.setVisibility(View.GONE);
    }

    @Override
    public void onPickerConfirm() {
        Date picked = datePicker.getDate();
        if (picked == null) {
            return;
        }
        // The check uses the time of confirmation, so an hour earlier today is refused with a
        // toast and the picker stays open.
        if (picked.before(new Date())) {
            showToastResource(R.string.meeting_start_before_now_toast);
            return;
        }
        datePicker.setVisibility(View.GONE);
        startTime = picked;
        startTimeText.setText(DateUtils.formatDateTime(getActivity(), startTime.getTime()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start_time_item) {
            // The picker opens at the chosen time, or at now if none has been chosen yet.
            datePicker.setDate(startTime == null ? new Date() : startTime);
            datePicker.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else {
            // Every other click falls through to the parent's handling.
            super.onClick(view);
        }
    }
}
