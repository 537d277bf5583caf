/*
 * Meeting-publishing screen built on PublishMessageFragment: besides the inherited message body it
 * collects a title, a start and an end time from one shared DateHourPicker, a meeting room from
 * SelectMeetingRoom and, through a hidden row, a member selection. onClick opens the picker or a
 * selection screen, and onPickerConfirm and onActivityResult store what comes back. send()
 * validates the fields and packs the times and room into one DutyDayRecord on the message. With
 * attachments, showSoftInput and onMessageReceived upload the files one at a time, each response
 * replacing a file path with the returned URL, and the message goes out only after the last file;
 * a send response with code 1 closes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.DutyDayRecord;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.AddressBook.RoomInfo;
import cn.soldalix.groups.logic.transport.data.MessageResponse;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.SelectMeetingRoom;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布会议界面
 * 
 */
public final class PublishMeetingFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    private EditText titleInput;
    
    private TextView startTimeText;
    /**
     * Package-private, like endTimeText and endTime, so HidePickerTask2 and ConfirmEndTimeListener
     * can hide it and commit a date from outside this class.
     */
    DateHourPicker datePicker;
    
    TextView endTimeText;
    private TextView addressText;
    private TextView personText;
    private RoomInfo room;

    /**
     * Set by onClick before the shared picker opens; tells onPickerConfirm whether the picked date
     * is the start (true) or the end (false).
     */
    private boolean pickingStart;

    private Date startTime;

    Date endTime;


    /**
     * Message held while its attachments upload; showSoftInput reads its media list and finally
     * sends it.
     */
    private ChatMessage meeting;

    /**
     * True means the whole group is targeted; onActivityResult forces it back to true whenever
     * members ends up null or empty.
     */
    private boolean selectAll = true;
    /**
     * Null when there is no explicit selection; filled from the JSON list returned by the member
     * picker.
     */
    private List<UserInfo2> members;

    /**
     * Position of the next attachment to upload; with 2 files it goes 0, 1, 2, and the send
     * happens when it reaches 2.
     */
    private int uploadIndex = 0;
    private AvatarUploader uploader;
    
    /**
     * 新建一个实例
     * 
     * @param args 参数
     * @return 实例
     */
    public static PublishMeetingFragment newInstance(Bundle args) {
        PublishMeetingFragment f = new PublishMeetingFragment();
        f.setArguments(args);
        return f;
    }

    // 逐个上传附件，全部上传后发送消息
    private void showSoftInput() {
        List<MediaFile> medias = meeting.getMediaFiles();
        // Reaching the list size means every path now holds an uploaded URL, so the message is
        // sent and the index reset for a later attempt.
        if (uploadIndex == medias.size()) {
            MessageService2 ms = MessageService2.getInstance(getActivity().getApplicationContext());
            String fromGroupId = UserInfo.getInstance().getUserId();
            ms.sendMessage(meeting, fromGroupId, new ResponseCallback(this));
            uploadIndex = 0;
        } else {
            // Uploads only the current file; its response lands in onMessageReceived's 768 case,
            // which advances uploadIndex and calls back here.
            MediaFile mediafile = medias.get(uploadIndex);
            if (uploader == null) {
                uploader = AvatarUploader.init(getActivity());
            }
            AvatarUploader.upload(mediafile.getPath(), null, new ResponseCallback(this));
        }
    }
    
    
    
    @Override
    public void onKeyboardHeight(int height) {
        super.onKeyboardHeight(height);
        // View.post queues the check on the picker's UI thread, so the picker is hidden once the
        // keyboard reports a height.
        datePicker.post(new HidePickerTask2(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_meeting;
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        // Responses can arrive after the fragment is detached, when getActivity() returns null, so
        // they are dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Upload result for the current attachment: code 1 with a non-empty URL replaces that
            // file's path and continues the chain, while anything else dismisses progress and
            // stops, leaving the message unsent.
            case 768: {
                AvatarResponse ar = (AvatarResponse) response.getData();
                if (ar == null || ar.getCode() != 1) {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                AvatarResponse.AvatarInfo info = ar.getAvatarInfo();
                if (info == null || StringUtils.isEmpty(info.getUrl())) {
                    lastClickTime = System.currentTimeMillis();
                    showToastResource(R.string.action_failed);
                    dismissProgress();
                    return;
                }
                String avatar = info.getUrl();
                
                List<MediaFile> files = meeting.getMediaFiles();
                if (!(files == null || files.isEmpty())) {
                    MediaFile file = files.get(uploadIndex);
                    if (file != null) {
                        file.setPath(avatar);
                        uploadIndex++;
                        showSoftInput();
                    }
                }
                
                break;
            }
            // Result of sendMessage: code 1 closes the screen; otherwise the screen stays open
            // with its input kept.
            case 1026: {
                dismissProgress();
                MessageResponse r = (MessageResponse) response.getData();
                if (r != null && r.getCode() == 1) {
                    closeSelf();
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            }
            default:
                super.onMessageReceived(response);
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
        final Date selectedDate = datePicker.getDate();
        if (selectedDate != null) {
            // Start branch: refused if an end already exists and lies before it, or if it is in
            // the past; a start equal to the end passes here, but send() rejects it.
            if (pickingStart) {
                // 判断结束时间是否存在并且是否在开始时间之后
                if (endTime != null && endTime.before(selectedDate)) {
                    showToastResource(R.string.meeting_start_before_end_toast);
                    return;
                }
                
                Date now = new Date();
                // 判断开始时间是否早于当前的时间
                if (selectedDate.before(now)) {
                    showToastResource(R.string.meeting_start_before_now_toast);
                    return;
                }
                
                datePicker.setVisibility(View.GONE);
                startTime = selectedDate;
                startTimeText.setText(DateUtils.formatDateTime(getActivity(), startTime.getTime()));
            } else {
                // End branch: an end before the start is refused; onClick opens the end picker
                // only after startTime is set.
                if (startTime != null && selectedDate.before(startTime)) {
                    showToastResource(R.string.meeting_end_before_start_toast);
                    return;
                }
                
                // The day gap is counted by DateUtils from both dates formatted with formatDate.
                String startDate = DateUtils.formatDate(startTime);
                String endDate = DateUtils.formatDate(selectedDate);
                int days =  DateUtils.daysBetween(startDate, endDate);
                // A count above seven, e.g. 8, asks for confirmation and leaves the picker open,
                // so endTime changes only if continue is pressed; a count of 7 or less is
                // committed at once.
                if (days > 7) {
                    ConfirmDialog dialog = UiHelper.createConfirmDialog(getActivity());
                    dialog.setContentText(getString(R.string.meeting_start_end_pass_week));
                    dialog.addButton(Dialog.BUTTON_NEGATIVE, getString(R.string.meeting_cancel),
                            new CancelClickListener(this));
                    dialog.addButton(Dialog.BUTTON_POSITIVE, getString(R.string.meeting_continue),
                            new ConfirmEndTimeListener(this, selectedDate));
                    dialog.show();
                } else {
                    datePicker.setVisibility(View.GONE);
                    endTime = selectedDate;
                    endTimeText.setText(DateUtils.formatDateTime(getActivity(), endTime.getTime()));
                    return;
                }
            }
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.meeting_new_title);
    }

    @Override
    protected int getHintText() {
        return R.string.meeting_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.meeting_content_empty_toast;
    }

    @Override
    protected void send() {
        // Checks run in this order: title, start, end, end strictly after start, room; the first
        // failure shows its toast and aborts, e.g. start and end both at 10:00 fail on equality.
        String title = titleInput.getText().toString();
        if (StringUtils.isEmpty(title)) {
            showToastResource(R.string.meeting_name_empty_toast);
            return;
        }

        if (startTime == null) {
            showToastResource(R.string.meeting_start_time_toast);
            return;
        }

        if (endTime == null) {
            showToastResource(R.string.meeting_end_time_toast);
            return;
        }

        if (startTime.equals(endTime) || endTime.before(startTime)) {
            showToastResource(R.string.meeting_end_before_start_toast);
            return;
        }
        
        if (room == null) {
            showToastResource(R.string.meeting_address_empty_toast);
            return;
        }

        // buildMessage comes from the parent; a null result means nothing is sent and no progress
        // is shown.
        ChatMessage message = buildMessage(true);
        if (message != null) {
            // The meeting's times and room travel as a single DutyDayRecord, with the times in
            // DateUtils' server format.
            DutyDayRecord dutyDayRecord = new DutyDayRecord();
            
            dutyDayRecord.setStartTime(DateUtils.formatServerTime(startTime));
            dutyDayRecord.setEndTime(DateUtils.formatServerTime(endTime));
            dutyDayRecord.setRoomName(room.getName());
            dutyDayRecord.setRoomId(room.getId());
            List<DutyDayRecord> records = new ArrayList<DutyDayRecord>();
            records.add(dutyDayRecord);
            
            message.setDutyDayRecords(records);
            message.setTitle(title);
            
            message.setGroupNumber(getGroupNumber());
            CacheHelper.prepareMessage(message);
            fillUserInfo(message);
            // Prepared before the upload or send below fires its request, whose response returns
            // through onMessageReceived.
            ensureResultHandler();
            showProgress(getString(R.string.submitting_data), false);
            
            List<MediaFile> files = message.getMediaFiles();
            // With attachments the message is parked in meeting and sent only after the upload
            // chain finishes; without any it is sent directly.
            if (!(files == null || files.isEmpty())) {
                meeting = message;
                uploadIndex = 0;
                showSoftInput();
                return;
            }
            
            MessageService2 ms = MessageService2.getInstance(getActivity().getApplicationContext());
            String fromGroupId = UserInfo.getInstance().getUserId();
            ms.sendMessage(message, fromGroupId, new ResponseCallback(this));
        }
    }

    @Override
    protected boolean hasContent() {
        // Any meeting-specific field being set counts as content; only when all are empty does the
        // parent's check decide.
        if (StringUtils.isEmpty(titleInput.getText().toString()) && startTime == null && endTime == null
              && room == null && members == null) {
            return super.hasContent();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the parent untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Room picker result (started with code 105 from onClick): null data clears the room,
            // empty text keeps the previous room, and text that RoomInfo.parse cannot turn into a
            // room leaves room null and clears the label.
            case 105:
                if (data == null) {
                    addressText.setText("");
                    room = null;
                    return;
                }
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    room = RoomInfo.parse(text);
                }
                if (room == null) {
                    addressText.setText("");
                    return;
                }
                   addressText.setText(room.getName());
                break;
            
            // Member picker result (code 106): missing data or text resets to the whole group;
            // otherwise the JSON list is parsed and select_all is read, defaulting to false.
            case 106:
                if (data == null) {
                    members = null;
                    personText.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                String users = data.getStringExtra("text");
                if (StringUtils.isEmpty(users)) {
                    members = null;
                    personText.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                selectAll = data.getBooleanExtra("select_all", false);
                
                Type type = new MemberListTypeToken3(this).getType();
                ArrayList<UserInfo2> temp = null;
                // A parse failure is logged and treated like no selection, falling back to the
                // whole group below.
                try {
                    temp = JsonHelper.getGson().fromJson(users, type);
                } catch (Exception e) {
                    temp = null;
                    AppLogger.error("PublishMeetingFragment", "at fromJson error", e);
                }
                members = temp;
                // E.g. three members with select_all false show the count format with 3;
                // select_all true or an empty list shows the all-members label and sets selectAll
                // to true.
                if (selectAll || members == null || members.isEmpty()) {
                    personText.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                personText.setText(getString(R.string.publish_notice_members_fmt, members.size()));
                break;

            

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

   
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_time_item) {
            pickingStart = true;
            // The start picker opens on the current start, or on now when none is set.
            Date d = startTime == null ? new Date() : startTime;
            datePicker.setDate(d);
            datePicker.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else if (id == R.id.end_time_item) {
            pickingStart = false;
            // The end picker opens only once a start time exists, starting at the current end or
            // else at the start.
            if (startTime == null) {
                showToastResource(R.string.meeting_start_time_toast);
                return;
            }
            Date d = endTime == null ? startTime : endTime;
            datePicker.setDate(d);
            datePicker.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else if (id == R.id.address_time_item) {
            // The room screen is given the chosen time range, so both times must be set, with the
            // end not before the start.
            if (startTime == null) {
                showToastResource(R.string.meeting_start_time_toast);
                return;
            }
            if (endTime == null) {
                showToastResource(R.string.meeting_end_time_toast);
                return;
            }
            if (endTime.before(startTime)) {
                showToastResource(R.string.meeting_end_before_start_toast);
                return;
            }

            Intent intent = SelectMeetingRoom.createIntent(getActivity(), getGroupNumber(),
                    DateUtils.formatServerTime(startTime), DateUtils.formatServerTime(endTime));
            startActivityForResult(intent, 105);
        }  else if (id == R.id.person_item) {
            // The current selection is passed as user ids without duplicates, or as null when no
            // explicit members are stored.
            ArrayList<String> selectedMember = null;
            if (members != null && !members.isEmpty()) {
                selectedMember = new ArrayList<String>();
                for (UserInfo2 m : members) {
                    String s = m.getUserId();
                    if (!selectedMember.contains(s)) {
                        selectedMember.add(s);
                    }
                }
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), getGroupId(),
                    getGroupNumber(), getGroupName(), true,
                    selectedMember, null);
            GroupMembers.putSelectAll(intent, selectAll);
            startActivityForResult(intent, 106);
        }

        // Every click, handled above or not, also reaches the parent's onClick.
        super.onClick(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setBackground(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);
        titleInput = (EditText) view.findViewById(R.id.meeting_title);
        titleInput.setHint(R.string.meeting_name);

        view.findViewById(R.id.start_time_item).setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(R.id.start_time_value);
        
        view.findViewById(R.id.end_time_item).setOnClickListener(this);
        endTimeText = (TextView) view.findViewById(R.id.end_time_value);

        view.findViewById(R.id.address_time_item).setOnClickListener(this);
        addressText = (TextView) view.findViewById(R.id.address_value);
        
        view.findViewById(R.id.person_item).setOnClickListener(this);
        // The member row gets a listener but is hidden, so onClick's person_item branch is
        // reachable only if the row is shown again.
        view.findViewById(R.id.person_item).setVisibility(View.GONE);
        personText = (TextView) view.findViewById(R.id.person_value);
        personText.setText(R.string.publish_notice_members_all);

        // Confirm and cancel on this single picker come back to onPickerConfirm and onPickerCancel
        // through the listener set here.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerListener(this);
        datePicker.init();

    }
}
