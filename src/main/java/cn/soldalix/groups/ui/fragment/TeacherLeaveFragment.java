/*
 * Adds a start and end date-hour pair to the approval form for a teacher's leave request. Tapping
 * either time row records which field is being edited in mSelectingStart, loads the shared
 * DateHourPicker and shows it. onPickerConfirm checks the picked date and stores it in that field,
 * while cancelling or a keyboard height change hides the picker. buildMessage then requires both
 * times with the end after the start, adds them as start and end TimeSlots, and wraps the typed
 * content in the leave text format.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.TimeSlot;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 教师请假
 */
public final class TeacherLeaveFragment extends PublishApprovalFragment implements PickerBase.PickerListener {

    /** 开始时间选择视图 */
    private TextView mStartTimeView;
    /** 开始时间 */
    private Date mStartTime;

    /** 结束时间选择视图 */
    private TextView mEndTimeView;
    /** 结束时间 */
    private Date mEndTime;

    /** 是否正在选择开始时间 */
    private boolean mSelectingStart;

    /** 日期选择器 */
    DateHourPicker mPicker;

    @Override
    protected final int getLayoutId() {
        return R.layout.publish_teacher_leave;
    }

    @Override
    public final void onKeyboardHeight(int height) {
        super.onKeyboardHeight(height);
        // The hide is posted to the picker's queue, so it runs after this call returns;
        // HidePickerTask3 rechecks that the picker exists and is visible.
        mPicker.post(new HidePickerTask3(this));
    }

    /**
     * 实例化构造器
     */
    public static TeacherLeaveFragment newInstance(Bundle bundle) {
        TeacherLeaveFragment f = new TeacherLeaveFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.start_time_item).setOnClickListener(this);
        mStartTimeView = (TextView)view.findViewById(R.id.start_time_value);
        view.findViewById(R.id.end_time_item).setOnClickListener(this);
        mEndTimeView = (TextView)view.findViewById(R.id.end_time_value);
        mPicker = (DateHourPicker)view.findViewById(R.id.date_picker);
        mPicker.setPickerListener(this);
        mPicker.init();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_time_item) {
            // This is set before the picker is shown, because onPickerConfirm uses it to decide
            // which time the picked date fills.
            mSelectingStart = true;
            Date d = mStartTime;
            if (d == null) {
                // With no start time yet, the picker opens at the current time.
                d = new Date();
            }
            mPicker.setDate(d);
            mPicker.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else if (id == R.id.end_time_item) {
            mSelectingStart = false;
            // An end can only be picked once a start exists; the end picker opens at the saved end
            // or, failing that, at the start time.
            if (mStartTime == null) {
                showToastResource(R.string.meeting_start_time_toast);
            } else {
                Date d = mEndTime;
                if (d == null) {
                    d = mStartTime;
                }
                mPicker.setDate(d);
                mPicker.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected final ChatMessage buildMessage(boolean showToast) {
        // A null from the parent is returned as it is, and no time checks or toasts run.
        ChatMessage c = super.buildMessage(showToast);
        if (c != null) {
            if (mStartTime == null) {
                c = null;
                showToastResource(R.string.meeting_start_time_toast);
            } else if (mEndTime == null) {
                c = null;
                showToastResource(R.string.meeting_end_time_toast);
            } else if (mStartTime.equals(mEndTime) || mEndTime.before(mStartTime)) {
                c = null;
                showToastResource(R.string.meeting_end_before_start_toast);
            } else {
                List<TimeSlot> times = new ArrayList<TimeSlot>();
                // Both times are set in this branch, so the list gets a start slot followed by an
                // end slot.
                if (mStartTime != null) {
                    TimeSlot t = new TimeSlot();
                    t.setType("start");
                    t.setSetTime(DateUtils.toTimeString(mStartTime));
                    times.add(t);
                }
                if (mEndTime != null) {
                    TimeSlot t = new TimeSlot();
                    t.setType("end");
                    t.setSetTime(DateUtils.toTimeString(mEndTime));
                    times.add(t);
                }
                // The server-format strings go into the content text, while the TimeSlots carry
                // the DateUtils.toTimeString values.
                String startStr = DateUtils.formatServerTime(mStartTime);
                String endStr = DateUtils.formatServerTime(mEndTime);

                // The typed content, or an empty string when it is null, is the third format
                // argument, after the start and end.
                c.setContent(getString(R.string.teacher_leave_content_fmt, startStr, endStr, StringUtils.nullToEmpty(c.getContent())));
                c.setTimes(times);
            }
        }
        return c;
    }

    @Override
    public final void onPickerConfirm() {
        // A null date changes nothing, and the picker stays open.
        Date d = mPicker.getDate();
        if (d != null) {
            if (mSelectingStart) {
                // A start must not be after an existing end and must not be earlier than now;
                // either failure keeps the picker open for another choice. For example, with an
                // end of 10:00, a start of 11:00 is rejected.
                if (mEndTime != null && mEndTime.before(d)) {
                    showToastResource(R.string.meeting_start_before_end_toast);
                    return;
                }
                if (d.before(new Date())) {
                    showToastResource(R.string.meeting_start_before_now_toast);
                    return;
                }
                // The picker is hidden only after the date passes the checks.
                mPicker.setVisibility(View.GONE);
                mStartTime = d;
                mStartTimeView.setText(DateUtils.formatDateTime(getActivity(), mStartTime.getTime()));
            } else {
                // Only an end strictly before the start is rejected here; an equal end is accepted
                // now and refused later by buildMessage.
                if (mStartTime != null && d.before(mStartTime)) {
                    showToastResource(R.string.meeting_end_before_start_toast);
                    return;
                }
                mPicker.setVisibility(View.GONE);
                mEndTime = d;
                mEndTimeView.setText(DateUtils.formatDateTime(getActivity(), mEndTime.getTime()));
            }
        }
    }

    /**
     * 隐藏日期选择控件
     */
    @Override
    public final void onPickerCancel() {
        if (mPicker != null) {
            mPicker.setVisibility(View.GONE);
        }
    }

    @Override
    protected final int getHintText() {
        return R.string.teacher_leave_hint;
    }

    @Override
    protected final int getEmptyContentError() {
        return R.string.teacher_leave_toast;
    }

}
